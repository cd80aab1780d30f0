// Stand-in for the NetworkBench (Tingyun) APM agent: classes the agent traces take its trace unit.
package com.networkbench.agent.impl.api.v2;

import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

public interface TraceFieldInterface {
    void _nbs_setTrace(NBSTraceUnit unit);
}

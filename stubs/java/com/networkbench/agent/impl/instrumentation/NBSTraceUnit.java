// Stand-in for the NetworkBench (Tingyun) APM agent: one traced segment. Without the agent nothing
// creates or fills one.
package com.networkbench.agent.impl.instrumentation;

public class NBSTraceUnit {
}

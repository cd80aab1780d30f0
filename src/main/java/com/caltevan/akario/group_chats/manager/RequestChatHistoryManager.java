package com.caltevan.akario.group_chats.manager;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The archive queries asked and whether each refreshes the chat or pages back through it.
 */
public class RequestChatHistoryManager {

    private static RequestChatHistoryManager instance = null;

    private final Map<String, Boolean> openQueries = new ConcurrentHashMap<>();
    private final Map<String, Boolean> finishedQueries = new ConcurrentHashMap<>();

    public static synchronized RequestChatHistoryManager getInstance() {
        if (instance == null) {
            instance = new RequestChatHistoryManager();
        }
        return instance;
    }

    /**
     * Registers a query and returns its id (a new one when queryId is null).
     */
    public String addRequest(String queryId, boolean refresh) {
        String id = queryId == null ? UUID.randomUUID().toString() : queryId;
        openQueries.put(id, refresh);
        return id;
    }

    /**
     * The query's last page arrived; complete tells whether the archive has nothing older.
     */
    public void checkFinalMessage(String queryId, boolean complete) {
        Boolean refresh = queryId == null ? null : openQueries.remove(queryId);
        if (refresh != null) {
            finishedQueries.put(queryId, refresh);
        }
    }

    /**
     * Read once for a finished query; an unknown query is not a refresh.
     */
    public boolean getRequestIsRefresh(String queryId) {
        if (queryId == null) {
            return false;
        }
        Boolean refresh = finishedQueries.remove(queryId);
        if (refresh == null) {
            refresh = openQueries.get(queryId);
        }
        return refresh != null && refresh;
    }
}

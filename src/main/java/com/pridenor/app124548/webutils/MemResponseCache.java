/*
 * Keeps whole HTTP responses in memory, so URLConnection can answer a repeated request without the
 * network. put takes a snapshot of the connection's headers and returns a CacheRequest. The entry
 * enters the shared map only when that request's getBody is called, and abort takes it out again.
 * get wraps a stored entry in a CacheResponse whose body is a copy of the bytes written so far.
 * The map is synchronized, and purge also holds its lock while it iterates.
 */
package com.pridenor.app124548.webutils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * In-memory response cache keyed by URI, the process default that WebHelper installs. As in
 * SimpleFileResponseCache, an entry exists from the moment its body starts being written.
 */
public class MemResponseCache extends ResponseCache {
    private static final int MAX_RESPONSES_IN_CACHE = 200;
    /**
     * Insertion order: purge's iterator meets the oldest-added URIs first. Putting a URI that is
     * already present replaces its value but keeps its old position.
     */
    private Map<URI, Response> mResponses = Collections.synchronizedMap(new LinkedHashMap<URI, Response>());

    private static class Response {
        // Read back by URLConnection on a hit, status line included.
        Map<String, List<String>> mHeaders;
        ByteArrayOutputStream mBody = new ByteArrayOutputStream();
    }

    @Override
    public CacheResponse get(URI uri, String rqstMethod, Map<String, List<String>> rqstHeaders) throws IOException {
        // The key is the URI alone: the method and request headers play no part, so any request
        // for the same URI gets the stored entry.
        final Response response = this.mResponses.get(uri);
        if (response == null) {
            return null;
        }
        return new CacheResponse() {
            @Override
            public Map<String, List<String>> getHeaders() throws IOException {
                return response.mHeaders;
            }

            @Override
            public InputStream getBody() throws IOException {
                // toByteArray copies, so each reader gets its own stream, and bytes written after
                // this call do not reach it.
                return new ByteArrayInputStream(response.mBody.toByteArray());
            }
        };
    }

    @Override
    public CacheRequest put(final URI uri, URLConnection conn) throws IOException {
        // Purge runs before adding, so the map can hold 201 entries. Example: with 201 entries,
        // the next put purges down to 100, and its getBody then makes 101.
        purge();
        final Response response = new Response();
        response.mHeaders = conn.getHeaderFields();
        return new CacheRequest() {
            @Override
            public OutputStream getBody() throws IOException {
                MemResponseCache.this.mResponses.put(uri, response);
                return response.mBody;
            }

            @Override
            public void abort() {
                // Drops the entry, so a download that failed is not served by a later get.
                MemResponseCache.this.mResponses.remove(uri);
            }
        };
    }

    /**
     * Bounded as SimpleFileResponseCache is: above 200 responses, the oldest go until 100 are left.
     */
    private void purge() {
        synchronized (this.mResponses) {
            if (this.mResponses.size() > MAX_RESPONSES_IN_CACHE) {
                Iterator<URI> uris = this.mResponses.keySet().iterator();
                // Example: with 201 entries, 101 are removed from the head, leaving the 100 most
                // recently added.
                while (this.mResponses.size() > 100) {
                    uris.next();
                    uris.remove();
                }
            }
        }
    }
}

/*
 * Stores response bodies as flat files in one directory, each named from the request URI's path.
 * get serves a matching file with no headers, and put purges first, then hands back a writer to
 * the file. A shared counter, seeded from the directory listing, rises when a body stream opens,
 * falls on abort and deletion, and drives purge once it passes 200.
 */
package com.pridenor.app124548.webutils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

public class SimpleFileResponseCache extends ResponseCache {
    private static final int MAX_FILES_IN_CACHE = 200;
    private File mCacheDir;
    private int mCurrentNumOfFiles;

    public SimpleFileResponseCache(File cacheDir) throws Exception {
        this.mCacheDir = cacheDir;
        // listFiles returns null when cacheDir is not a readable directory, so the constructor
        // then throws.
        this.mCurrentNumOfFiles = this.mCacheDir.listFiles().length;
    }

    @Override
    public CacheResponse get(URI uri, String rqstMethod, Map<String, List<String>> rqstHeaders) throws IOException {
        // Only the path is used, so URIs that differ only in their query share one file.
        final File file = new File(this.mCacheDir, escape(uri.getPath()));
        if (!file.exists()) {
            return null;
        }
        return new CacheResponse() {
            @Override
            public Map<String, List<String>> getHeaders() throws IOException {
                // Callers get a body but no headers for a cached entry.
                return null;
            }

            @Override
            public InputStream getBody() throws IOException {
                return new FileInputStream(file);
            }
        };
    }

    @Override
    public CacheRequest put(URI uri, URLConnection conn) throws IOException {
        // Trimming runs before each new entry so the directory does not grow past the limit by
        // much.
        purge();
        final File file = new File(this.mCacheDir, escape(conn.getURL().getPath()));
        return new CacheRequest() {
            @Override
            public OutputStream getBody() throws IOException {
                OutputStream outputStream = new FileOutputStream(file);
                SimpleFileResponseCache.this.mCurrentNumOfFiles++;
                return outputStream;
            }

            @Override
            public void abort() {
                file.delete();
                SimpleFileResponseCache.this.mCurrentNumOfFiles--;
            }
        };
    }

    /**
     * For example, "/img/a.png" becomes "-img-a-png", and "/a.b" and "/a/b" both become "-a-b".
     */
    private String escape(String url) {
        return url.replace("/", "-").replace(".", "-");
    }

    public void purge() {
        // Past the limit, the count is reset from the listing and the first count minus 100 files
        // are removed in listing order. For example, 250 files means 150 are deleted and 100 are
        // left.
        if (this.mCurrentNumOfFiles > MAX_FILES_IN_CACHE) {
            File[] files = this.mCacheDir.listFiles();
            this.mCurrentNumOfFiles = files.length;
            int noOfFilesToDelete = this.mCurrentNumOfFiles - 100;
            for (int i = 0; i < noOfFilesToDelete; i++) {
                try {
                    files[i].delete();
                    this.mCurrentNumOfFiles--;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public int getCacheDirSize() {
        int totalSize = 0;
        for (File f : this.mCacheDir.listFiles()) {
            // Sums byte lengths, cast to int at each step.
            totalSize = (int) (totalSize + f.length());
        }
        return totalSize;
    }

    /**
     * Takes a raw path and escapes it the same way get does, so both find the same file.
     */
    public File getFileFromCache(String urlStr) {
        return new File(this.mCacheDir, escape(urlStr));
    }
}

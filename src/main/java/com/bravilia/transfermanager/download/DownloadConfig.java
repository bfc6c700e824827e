package com.bravilia.transfermanager.download;

import com.bravilia.transfermanager.id.IdGenerator;

/**
 * How one download starts: where an earlier run of it stopped, and how its id is made.
 */
public class DownloadConfig {
    final long current;
    final long total;
    final IdGenerator idGenerator;

    DownloadConfig(Builder builder) {
        this.current = builder.current;
        this.total = builder.total;
        this.idGenerator = builder.idGenerator;
    }

    public static class Builder {
        private long current;
        private long total;
        private IdGenerator idGenerator;

        /**
         * @param current bytes an earlier run saved; a resumable manager goes on from there
         * @param total   the size known from that run, reported until the server tells it
         */
        public Builder resume(long current, long total) {
            this.current = current;
            this.total = total;
            return this;
        }

        /**
         * Without one, the id is made from the URL and the target path.
         */
        public Builder idGenerator(IdGenerator idGenerator) {
            this.idGenerator = idGenerator;
            return this;
        }

        public DownloadConfig build() {
            return new DownloadConfig(this);
        }
    }
}

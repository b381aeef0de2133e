/* Stand-in for libc++_shared.so, which Searcher loads before "sigx": empty, so that load succeeds. */

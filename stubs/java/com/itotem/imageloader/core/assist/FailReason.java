/* Stand-in for the maker's image loader library, handing on to Universal Image Loader 1.9.5. */
package com.itotem.imageloader.core.assist;

/**
 * Why a load failed; the names are UIL 1.9.5's FailType names.
 */
public enum FailReason {
	IO_ERROR, DECODING_ERROR, NETWORK_DENIED, OUT_OF_MEMORY, UNKNOWN
}

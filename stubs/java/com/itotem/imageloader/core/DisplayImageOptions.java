/* Stand-in for the maker's image loader library, handing on to Universal Image Loader 1.9.5. */
package com.itotem.imageloader.core;

/**
 * Display options; each wraps UIL's DisplayImageOptions.
 */
public final class DisplayImageOptions {

	final com.nostra13.universalimageloader.core.DisplayImageOptions options;

	private DisplayImageOptions(com.nostra13.universalimageloader.core.DisplayImageOptions options) {
		this.options = options;
	}

	public static class Builder {
		private final com.nostra13.universalimageloader.core.DisplayImageOptions.Builder builder =
				new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();

		/** Keep loaded bitmaps in the memory cache. */
		public Builder cacheInMemory() {
			builder.cacheInMemory(true);
			return this;
		}

		/** Keep downloaded files in the disk cache. */
		public Builder cacheOnDisc() {
			builder.cacheOnDisk(true);
			return this;
		}

		/** Shown while the image loads. */
		public Builder showStubImage(int resId) {
			builder.showImageOnLoading(resId);
			return this;
		}

		/** Shown for a null or empty URI. */
		public Builder showImageForEmptyUri(int resId) {
			builder.showImageForEmptyUri(resId);
			return this;
		}

		public DisplayImageOptions build() {
			return new DisplayImageOptions(builder.build());
		}
	}
}

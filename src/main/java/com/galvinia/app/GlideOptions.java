package com.galvinia.app;

import com.bumptech.glide.request.RequestOptions;

/**
 * The {@link RequestOptions} type that {@link GlideRequests} stores as its default options.
 */
public final class GlideOptions extends RequestOptions {
}

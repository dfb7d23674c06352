package com.galvinia.app;

import com.bumptech.glide.module.AppGlideModule;

/**
 * Application-wide Glide module; uses the default configuration.
 */
public class JNGlideModule extends AppGlideModule {}

package com.evtevel.dianwu.util;

import com.zhihu.matisse.engine.ImageEngine;

/**
 * The picker's image engine (Glide 4); the picker the app uses draws its own thumbnails, so the
 * engine is asked for nothing.
 */
public class GlideV4Engine implements ImageEngine {
}

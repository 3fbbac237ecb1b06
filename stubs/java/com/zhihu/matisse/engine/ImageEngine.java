// Replacement for Matisse's ImageEngine (com.zhihu.matisse.engine). The system picker draws its
// own thumbnails, so the replacement asks nothing of the engine.
package com.zhihu.matisse.engine;

public interface ImageEngine {
}

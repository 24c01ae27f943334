/*
 * Empty base class extended by RenderTextureRecorder; it adds no state or behavior.
 */
package app.media.codec;

public class CaptureBase {
}

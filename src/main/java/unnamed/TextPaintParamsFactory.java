/*
 * Starts a PrecomputedText.Params builder from the given TextPaint, from which text measurement
 * parameters are then built.
 */
package unnamed;

import android.text.PrecomputedText;
import android.text.TextPaint;

public final class TextPaintParamsFactory {
  public static PrecomputedText.Params.Builder createParamsBuilder(TextPaint paint) {
    return new PrecomputedText.Params.Builder(paint);
  }
}

/*
 * Maps a quality type to an encoder bitrate. Types 1, 2 and 3 each read their own feature switch,
 * and the fallback for that switch is the matching AppSettings entry parsed with a built-in
 * default of 1200000, 2500000 or 4000000.
 */
package app.video.quality;

import psr.sdk.record.core.util.ValueParser;
import psr.media.record.core.config.AppSettings;
import psr.media.record.core.config.FeatureSwitch;

public class BitrateSelector {

  public static int getBitrate(int mType) {
    int bitrate;
    switch (mType) {
      case 2:
        bitrate = FeatureSwitch.getInt(
            101202,
            (int) ValueParser.parseAs(AppSettings.config.getValue("NormalBitrate"),
                2500000));
        break;
      case 1:
        bitrate = FeatureSwitch.getInt(101201,
            (int) ValueParser.parseAs(AppSettings.config.getValue("LowBitrate"),
                1200000));
        break;
      case 3:
        bitrate = FeatureSwitch.getInt(101203,
            (int) ValueParser.parseAs(AppSettings.config.getValue("HighestBitrate"),
                4000000));
        break;
      default:
        //未知类型使用最高码率的默认值
        bitrate = 4000000;
        break;
    }
    return bitrate;
  }
}

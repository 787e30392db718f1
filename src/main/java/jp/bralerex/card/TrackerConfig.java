/*
 * Names TrackerType.APP_TRACKER as the default tracker through an interface constant.
 */
package jp.bralerex.card;

public interface TrackerConfig {
  static final TrackerType defaultTracker = TrackerType.APP_TRACKER;
}

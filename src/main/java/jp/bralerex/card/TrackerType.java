/*
 * Three tracker kinds; TrackerConfig picks APP_TRACKER as the default.
 */
package jp.bralerex.card;

public enum TrackerType {
  APP_TRACKER,
  
  ECOMMERCE_TRACKER,
  
  GLOBAL_TRACKER
}

/*
 * Two lifecycle events whose toString returns the matching callback name, such as onPause.
 */
package jp.bralerex.card;

enum LifecycleEvent {
  onResume("onResume"),
  onPause("onPause");
  
  private final String label;

  private LifecycleEvent(final String label) {
      this.label = label;
  }

  @Override
  public String toString() {
      return label;
  }
}

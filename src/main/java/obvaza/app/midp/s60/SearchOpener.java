/*
 * Builds one HistoryScreen on first construction and reuses that static instance after that.
 */
package obvaza.app.midp.s60;

class SearchOpener {
  private static HistoryScreen screen = null;

  public SearchOpener() {
    if (screen == null) {
      screen = new HistoryScreen(WFB.getInstance().getUi(), WFB.getInstance().getHistory());
    }
  } 
}

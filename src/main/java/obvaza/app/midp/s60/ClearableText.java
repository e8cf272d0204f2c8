package obvaza.app.midp.s60;

/**
 * Interface for elements whose text content can be cleared
 * 
 */
public interface ClearableText {
  /**
   * Drops the current text; ContentScreen does this by setting null text.
   */
  public void clearText();
}

package app.dedup;

public enum DuplicateMode
{
  NO_DUPLICATES(0),
  NORMAL(1),
  UNRESTRICTED(2);

  /**
   * Explicit code, so reordering constants leaves getValue results unchanged.
   */
  private final int value;

  DuplicateMode(int iValue)
  {
    value = iValue;
  }

  /**
   * @return the numeric code of this mode
   */
  public final int getValue()
  {
    return value;
  }

}

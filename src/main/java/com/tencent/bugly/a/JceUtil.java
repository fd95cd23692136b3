package com.tencent.bugly.a;

import java.nio.ByteBuffer;

public final class JceUtil
{
  // Builds hex digit lookup tables that are not kept afterwards.
  static
  {
    byte[] hexDigits = { 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 65, 66, 67, 68, 69, 70 };
    byte[] highNibbles = new byte[256];
    byte[] lowNibbles = new byte[256];
    for (int i = 0; i < 256; i++)
    {
      highNibbles[i] = hexDigits[(i >>> 4)];
      lowNibbles[i] = hexDigits[(i & 0xF)];
    }
  }

  public static boolean equals(int left, int right)
  {
    return left == right;
  }
  
  /**
   * Throws NullPointerException when first is null. Second may be null.
   */
  public static boolean equals(Object first, Object second)
  {
    return first.equals(second);
  }
  
  /**
   * Copies from index 0 up to the position of the backing array. The buffer must be array-backed.
   */
  public static byte[] getJceBufArray(ByteBuffer buffer)
  {
    byte[] bytes = new byte[buffer.position()];
    System.arraycopy(buffer.array(), 0, bytes, 0, bytes.length);
    return bytes;
  }
}

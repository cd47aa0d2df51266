/*
 * Prints the hash code of a fixed string followed by a fixed reference label.
 */
package com.lanbelor.cdr.transformation.engines.test;

public class testit 
{
  public static void main(String[] args) 
  {
    try
    {
      System.out.println("text".hashCode()+" hash def:3556653");
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    
  }
}

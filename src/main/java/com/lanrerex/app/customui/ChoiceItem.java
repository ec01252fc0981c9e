/*
 * Data for one row of a ChoiceAdapter: a title, a description and an enabled flag. The icon stays
 * -1 (none) and the subtitle stays null, because no constructor or method here sets them.
 */
package com.lanrerex.app.customui;

public final class ChoiceItem
{
   private int iconRes;
   private String title;
   private String subtitle;
   private String description;
   private boolean enabled;

   public ChoiceItem(String title, String description)
   {
      this.iconRes = -1;// default not set
      this.title = title;
      this.description = description;
      this.subtitle = null;
      this.enabled = true;
   }

   /**
    * Passing false makes ChoiceAdapter hide this row's radio button and report the row disabled.
    */
   public ChoiceItem(String title, String description, boolean enabled)
   {
      this.iconRes = -1;// default not set
      this.title = title;
      this.description = description;
      this.subtitle = null;
      this.enabled = enabled;
   }

   public final int getIconRes()
   {
      return this.iconRes;
   }

   public final String getTitle()
   {
      return this.title;
   }

   public final String getSubtitle()
   {
      return this.subtitle;
   }

   public final String getDescription()
   {
      return this.description;
   }

   public final boolean isEnabled()
   {
      return this.enabled;
   }

}

package com.solmerix.core.borehole;

import java.util.List;

/**
 * Model of what needs to be included in a borehole report
 */
public final class BoreholeReport
{
  /**
   * the title of the form
   */
  private String title;
  
  /**
   * the subtitle
   */
  private String subtitle;
  
  /**
   * footer for the borehole report
   */
  private String footer;
  
  /**
   * list of the borehole intervals
   */
  private List intervals;
  
  /**
   * the list of borehole samples
   */
  private List samples;
  
  /**
   * list of the borehole notes
   */
  private List notes;

  /**
   * trivial getter
   * @return get the value of title
   */
  public String getTitle()
  {
    return title;
  }
  /**
   * trivial setter
   * @param title the title to set
   */
  public void setTitle(String title)
  {
    this.title = title;
  }
  /**
   * trivial getter
   * @return get the value of subtitle
   */
  public String getSubtitle()
  {
    return subtitle;
  }
  /**
   * trivial setter
   * @param subtitle the subtitle to set
   */
  public void setSubtitle(String subtitle)
  {
    this.subtitle = subtitle;
  }
  /**
   * trivial getter
   * @return get the value of intervals
   */
  public List getIntervals()
  {
    // Returns null until set. The list is untyped, so callers cast its elements themselves.
    return intervals;
  }
  /**
   * trivial setter
   * @param intervals the intervals to set
   */
  public void setIntervals(List intervals)
  {
    // Keeps the caller's list itself, so the caller's later changes show through this report.
    this.intervals = intervals;
  }
  /**
   * trivial getter
   * @return get the value of samples
   */
  public List getSamples()
  {
    return samples;
  }
  /**
   * trivial setter
   * @param samples the samples to set
   */
  public void setSamples(List samples)
  {
    this.samples = samples;
  }
  /**
   * trivial getter
   * @return get the value of notes
   */
  public List getNotes()
  {
    // Unlike getNoteCount, this returns null when no notes were set.
    return notes;
  }
  /**
   * trivial setter
   * @param notes the notes to set
   */
  public void setNotes(List notes)
  {
    this.notes = notes;
  }
  /**
   * trivial getter
   * @return the footer
   */
  public String getFooter()
  {
    return footer;
  } 
  
  /**
   * trivial setter
   * @param footer the value to set the footer to
   */
  public void setFooter(String footer)
  {
    this.footer = footer;
  }
  
  /**
   * Return the number of notes
   * @return the number of notes in the list, or 0 if note list is null
   */
  public int getNoteCount()
  {
    if (notes != null)
      return notes.size();
    return 0;
  }
}

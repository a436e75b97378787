/*
 * Holds one step counter record, filled field by field from a reply or built by the create factory
 * that sets all nine values at once; only the step count and start time can be read back.
 */
package com.ralsato.model.leaderboard;

import java.util.Date;

/**
 * One step counter record of a watch: the steps counted between startTime and endTime.
 */
public class StepCountReport {

  private int id;
  private int count;
  private Date startTime;
  private Date endTime;
  private int distance;
  private int calories;
  private int activeTime;
  private int walkSteps;
  private int runSteps;

  /**
   * The int arguments are positional, so swapping, say, distance and calories compiles but stores
   * each in the other's field; the Date arguments are kept as the same objects, not copied.
   */
  public static StepCountReport create(
      final int id,
      final int count,
      final Date startTime,
      final Date endTime,
      final int distance,
      final int calories,
      final int activeTime,
      final int walkSteps,
      final int runSteps) {
    // Uses the no-argument constructor and then assigns each private field directly, which the
    // factory may do as a member of this class.
    StepCountReport report = new StepCountReport();
    report.id = id;
    report.count = count;
    report.startTime = startTime;
    report.endTime = endTime;
    report.distance = distance;
    report.calories = calories;
    report.activeTime = activeTime;
    report.walkSteps = walkSteps;
    report.runSteps = runSteps;
    return report;
  }

  public int getCount() {
    return count;
  }

  public Date getStartTime() {
    return startTime;
  }
}

/*
 * Holds one tab-separated appraisal record and turns stats into a race score. The constructor
 * parses a fixed 14-column row, and setState latches the completed flag. The static score methods
 * compare a team's stats with the average of a project's first three requirement rows. They scale
 * that comparison by a random factor and compress it into a curved ratio. Project.computePlan uses
 * this score to rank teams.
 */
package app.model;

import app.ride.Car;
import ralrarex.android.util.TextUtil;
import widget.GameData;

public final class Appraisal extends Entity {
    public String tag;
    public String text;
    public int weight;
    public int delay;
    public int reach;
    public int tier;
    public int bonus;
    public int ratio;
    public int factor;
    public int limit;
    public String iconName;
    public String note;
    public int state;
    public int slot;
    public int rank;
    public boolean completed;
    /** The course record (GameData.formatTime units); 0 = none yet. */
    public int bestTime;
    private static GameData gameData;

    /**
     * Needs at least 14 tab-separated columns; column 0 becomes the entity id and column 13 the
     * inherited flags. The first construction also creates the shared GameData.
     */
    public Appraisal(String data) {
        if (gameData == null) {
            gameData = GameData.create();
        }
        String[] parts = TextUtil.split(data, "\t", true);
        this.entityId = Integer.parseInt(parts[0]);
        this.tag = parts[1];
        this.text = parts[2];
        this.weight = Integer.parseInt(parts[3]);
        this.delay = Integer.parseInt(parts[4]);
        this.reach = Integer.parseInt(parts[5]);
        this.tier = Integer.parseInt(parts[6]);
        this.bonus = Integer.parseInt(parts[7]);
        this.ratio = Integer.parseInt(parts[8]);
        this.factor = Integer.parseInt(parts[9]);
        this.limit = Integer.parseInt(parts[10]);
        this.iconName = parts[11];
        this.note = parts[12];
        this.flags = Integer.parseInt(parts[13]);
    }

    /**
     * completed is set when the state becomes 1 and is never cleared here, so it stays true after
     * the state moves on.
     */
    public final void setState(int newState) {
        this.state = newState;
        if (this.state == 1) {
            this.completed = true;
        }
    }

    /**
     * A larger own stat total gives a smaller ratio and thus a smaller score, so lower scores mean
     * stronger teams when Project sorts them.
     */
    public static int score(Project project, int teamId, int speed, int accel, int curve) {
        int sumSpeed = 0;
        int sumAccel = 0;
        int sumCurve = 0;
        int count = 0;
        // averages over at most the first three requirements
        for (int i = 0; i < project.requirements.length && i < 3; ++i) {
            sumSpeed += project.requirements[i][3];
            sumAccel += project.requirements[i][4];
            sumCurve += project.requirements[i][5];
            ++count;
        }
        // Requires at least one requirement row; with none, count stays 0 and these divisions
        // throw ArithmeticException.
        int avgSpeed = sumSpeed / count;
        int avgAccel = sumAccel / count;
        int avgCurve = sumCurve / count;
        int avg = avgSpeed + avgAccel + avgCurve;
        int total = speed + accel + curve;
        // Team 0 scales its total by 80 plus GameData.random(30) percent; every other team uses 90
        // plus GameData.random(40). For example, avg 300 against a total scaled to 250 gives a
        // ratio of 120.
        int ratio = avg * 100 / (teamId == 0 ? total * (80 + GameData.random(30)) / 100 : total * (90 + GameData.random(40)) / 100);
        if (ratio > 200) {
            ratio = 200 + (ratio - 200) / 2;
        }
        // Below 100 the shortfall is shrunk piecewise: 90 becomes 95, 60 becomes 75 - 15/3 = 70,
        // and 40 becomes 50 - 10/4 = 48.
        ratio = ratio < 50 ? 50 - (50 - ratio) / 4 : (ratio < 75 ? 75 - (75 - ratio) / 3 : (ratio < 100 ? 100 - (100 - ratio) / 2 : ratio));
        // A ratio of 100 yields 70000, and 120 yields 84000.
        return 70000 * ratio / 100;
    }

    public static int score(Project project, int teamId, Car car, boolean useEffect) {
        return Appraisal.score(project, teamId, car.computeStat(0, useEffect, true), car.computeStat(1, useEffect, true), car.computeStat(2, useEffect, true));
    }
}

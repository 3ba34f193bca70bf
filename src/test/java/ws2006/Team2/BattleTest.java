/*
 * Runs whole one-round battles of the team against sample robots through the Robocode control API
 * and checks behaviour from what was recorded. Each test calls battle() first: a listener appends
 * every turn snapshot to turns and stores the sorted results, and the run blocks until the battle
 * ends. The helpers then search those snapshots by robot name, so they only give answers after a
 * battle has run. The engine is shared by all tests, while turns and results belong to the test
 * instance and start empty for each test method.
 */
package ws2006.Team2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import robocode.BattleResults;
import robocode.control.BattleSpecification;
import robocode.control.BattlefieldSpecification;
import robocode.control.RobocodeEngine;
import robocode.control.RobotSetup;
import robocode.control.events.BattleAdaptor;
import robocode.control.events.BattleCompletedEvent;
import robocode.control.events.TurnEndedEvent;
import robocode.control.snapshot.IBulletSnapshot;
import robocode.control.snapshot.IRobotSnapshot;
import robocode.control.snapshot.ITurnSnapshot;
import robocode.control.snapshot.RobotState;
import robocode.util.Utils;

/**
 * Runs the team in one-round battles in Robocode (robots directory and working directory are set
 * by the build) and reads what happened from the turn snapshots.
 */
public class BattleTest {

	/**
	 * Robot names as the engine reports them; the first test asserts that robots 0 to 2 carry
	 * these three names in this order.
	 */
	private static final String LEADER = "ws2006.Team2.LeaderBot*";
	private static final String DROID1 = "ws2006.Team2.DroidBot* (1)";
	private static final String DROID2 = "ws2006.Team2.DroidBot* (2)";

	/**
	 * Created once before all tests and closed after them, so every battle in the class runs in
	 * the same engine.
	 */
	private static RobocodeEngine engine;
	/**
	 * Filled by the recorder in turn order; JUnit makes a new instance per test method, so each
	 * test sees only its own battle.
	 */
	private final List<ITurnSnapshot> turns = new ArrayList<ITurnSnapshot>();
	/**
	 * Sorted results of the last battle, best first; set only when the battle completes.
	 */
	private BattleResults[] results;

	@BeforeClass
	public static void startEngine() {
		engine = new RobocodeEngine(new File("."));
	}

	@AfterClass
	public static void closeEngine() {
		engine.close();
	}

	// Runs one round of the team against the given robots, placed at x, y and heading, each in turn
	private void battle(String enemies, double... setups) {
		// The recorder writes into this instance's fields, which is how the tests see the battle
		// once runBattle returns.
		BattleAdaptor recorder = new BattleAdaptor() {
			public void onTurnEnded(TurnEndedEvent e) {
				turns.add(e.getTurnSnapshot());
			}

			public void onBattleCompleted(BattleCompletedEvent e) {
				results = e.getSortedResults();
			}
		};
		RobotSetup[] initial = null;
		// The values are read as x, y, heading triples given to robots in load order: leader, the
		// two droids, then the enemies. Without setups initial stays null and the engine places
		// robots itself; a trailing value that does not complete a triple is dropped by the
		// integer division.
		if (setups.length > 0) {
			initial = new RobotSetup[setups.length / 3];
			for (int i = 0; i < initial.length; i++)
				initial[i] = new RobotSetup(setups[3 * i], setups[3 * i + 1], setups[3 * i + 2]);
		}
		engine.addBattleListener(recorder);
		// One round on an 800 by 600 field for the team and the comma-separated enemies; passing
		// true makes runBattle wait until the battle is over, so turns and results are complete
		// when it returns.
		engine.runBattle(new BattleSpecification(new BattlefieldSpecification(800, 600), 1, 450, 0.1, 100, false,
				engine.getLocalRepository("ws2006.Team2.Team2*," + enemies), initial), true);
		// Removing the recorder keeps later battles in the shared engine from writing into this
		// test's fields.
		engine.removeBattleListener(recorder);
	}

	private static IRobotSnapshot robot(ITurnSnapshot turn, String name) {
		for (IRobotSnapshot r : turn.getRobots())
			if (r.getName().equals(name))
				return r;
		// A missing name fails the test instead of returning null.
		throw new AssertionError("no robot " + name);
	}

	private String output(String name) {
		// Joins the output snapshot of every recorded turn in turn order.
		StringBuilder all = new StringBuilder();
		for (ITurnSnapshot turn : turns)
			all.append(robot(turn, name).getOutputStreamSnapshot());
		return all.toString();
	}

	// The bullets a robot fired, by the turn they first appear
	private TreeMap<Integer, IBulletSnapshot> shots(String name) {
		TreeMap<Integer, IBulletSnapshot> fired = new TreeMap<Integer, IBulletSnapshot>();
		Set<Integer> seen = new HashSet<Integer>();
		// A bullet appears in many snapshots while it flies; seen.add returns false for an id met
		// before, so each bullet is keyed by its first turn only. Two new bullets in the same turn
		// share a key, and only the later one stays.
		for (ITurnSnapshot turn : turns)
			for (IBulletSnapshot b : turn.getBullets())
				if (b.getOwnerIndex() == robot(turn, name).getRobotIndex() && seen.add(b.getBulletId()))
					fired.put(turn.getTurn(), b);
		return fired;
	}

	private static double distance(ITurnSnapshot turn, String a, String b) {
		return Math.hypot(robot(turn, a).getX() - robot(turn, b).getX(), robot(turn, a).getY() - robot(turn, b).getY());
	}

	// Whether the bullet flies within 3 degrees of the robot's centre
	private static boolean headsFor(IBulletSnapshot b, IRobotSnapshot r) {
		// atan2 with the x difference first gives the bearing in Robocode's convention, 0 north
		// and clockwise, in radians like the bullet heading. Example: a robot 10 east and 10 north
		// of the bullet gives 45 degrees, so a heading of 44 counts and one of 40 does not.
		double toRobot = Math.atan2(r.getX() - b.getX(), r.getY() - b.getY());
		return Math.abs(Utils.normalRelativeAngle(toRobot - b.getHeading())) < Math.toRadians(3);
	}

	@Test
	public void teamLoadsAsLeaderAndDroidsAndFights() {
		battle("sample.SittingDuck");
		// With no setups given, this also checks the load order the other tests rely on when they
		// place robots by index.
		IRobotSnapshot[] robots = turns.get(0).getRobots();
		assertEquals(LEADER, robots[0].getName());
		assertEquals(DROID1, robots[1].getName());
		assertEquals(DROID2, robots[2].getName());
		assertEquals(robots[0].getTeamName(), robots[2].getTeamName());
		// results is sorted, so the team must come first and have done damage.
		assertTrue(results[0].getTeamLeaderName().startsWith("ws2006.Team2.Team2"));
		assertTrue(results[0].getBulletDamage() > 0);
	}

	@Test
	public void leaderResetsThenClosesInFiresAndBacksOff() {
		// Duck 1 is 90 behind the leader, out of its first sweeps; duck 2 is 300 to its left
		battle("sample.SittingDuck,sample.SittingDuck", 400, 300, 0, 50, 550, 0, 750, 550, 0, 400, 210, 0, 100, 300, 0);
		assertTrue(output(LEADER).contains("Resetting enemy"));
		String near = "sample.SittingDuck (1)", far = "sample.SittingDuck (2)";
		// firstKey throws if the leader never fired, which also fails the test.
		int firstShot = shots(LEADER).firstKey();

		double backedOff = 0, closest = 1000;
		for (ITurnSnapshot turn : turns) {
			// The leader must be within 150 of duck 1 when it first fires, so it closes in before
			// shooting.
			if (turn.getTurn() == firstShot)
				assertTrue(distance(turn, LEADER, near) < 150);
			// Turns after duck 1 dies are skipped, so backedOff measures retreat from a live
			// target only.
			if (robot(turn, near).getState() != RobotState.DEAD)
				backedOff = Math.max(backedOff, distance(turn, LEADER, near));
			// Duck 2 starts 300 away; coming under 160 shows the leader went after it too.
			closest = Math.min(closest, distance(turn, LEADER, far));
		}
		assertTrue(backedOff > 125);
		assertTrue(closest < 160);
	}

	@Test
	public void droidsFireAtTheLeadersTarget() {
		battle("sample.SittingDuck", 400, 300, 0, 100, 100, 0, 700, 100, 0, 400, 500, 0);
		// Index 3 is the duck, the first robot after the team; a SittingDuck does not move, so its
		// turn 0 position holds for every bullet.
		IRobotSnapshot duck = turns.get(0).getRobots()[3];
		for (String droid : new String[] { DROID1, DROID2 }) {
			boolean aimed = false;
			for (IBulletSnapshot b : shots(droid).values())
				aimed |= headsFor(b, duck);
			// One shot within 3 degrees of the duck is enough; the droid's name labels the
			// failure.
			assertTrue(droid, aimed);
		}
	}

	@Test
	public void leaderRammedFiresTwo() {
		// The RamFire starts 100 above the leader with heading 180, facing it, so the leader gets
		// rammed; one of its bullets must have power exactly 2.
		battle("sample.RamFire", 400, 300, 0, 50, 50, 0, 750, 50, 0, 400, 400, 180);
		boolean firedTwo = false;
		for (IBulletSnapshot b : shots(LEADER).values())
			firedTwo |= b.getPower() == 2;
		assertTrue(firedTwo);
	}

	@Test
	public void droidsFightOnAfterLeaderDies() {
		// Five rammers around the leader, the droids in the corners; it dies while they aim at its target
		battle("sample.RamFire,sample.RamFire,sample.RamFire,sample.RamFire,sample.RamFire", 400, 300, 0, 60, 60, 0, 740,
				60, 0, 400, 380, 180, 400, 220, 0, 320, 300, 90, 480, 300, 270, 340, 360, 135);
		// Stays 0 if the leader survives, and then tailMap below takes every shot of the droid.
		int leaderDied = 0;
		for (ITurnSnapshot turn : turns)
			if (leaderDied == 0 && robot(turn, LEADER).getState() == RobotState.DEAD)
				leaderDied = turn.getTurn();
		for (String droid : new String[] { DROID1, DROID2 }) {
			String printed = output(droid);
			assertTrue(printed.contains("OK I will continue killing the damned machines"));
			// tailMap includes its key, so a shot fired in the death turn or later counts as
			// fighting on.
			assertFalse(shots(droid).tailMap(leaderDied).isEmpty());
			// The droid prints its target's name on each pass of its sweep
			assertTrue(printed.contains("\nsample.RamFire"));
			// A line naming a team robot must start with SYSTEM:, so the droid's own lines never
			// name a team member.
			for (String line : printed.split("\n"))
				assertFalse(line, line.contains("ws2006.Team2") && !line.startsWith("SYSTEM:"));
		}
	}
}

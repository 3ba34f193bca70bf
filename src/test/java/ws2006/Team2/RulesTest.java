/*
 * Checks EnemyBot, LeaderBot and DroidBot one call at a time without a running battle. Anonymous
 * subclasses stub the calls that would reach the engine, either doing nothing or recording their
 * arguments. A reflective helper puts an EnemyBot into a robot's private enemy field. The
 * assertions pin how events map onto the target, the message format leader and droids share, the
 * coordinate and angle formulas, and the reactions to deaths and to the target's bearing.
 */
package ws2006.Team2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import robocode.Bullet;
import robocode.HitByBulletEvent;
import robocode.HitRobotEvent;
import robocode.MessageEvent;
import robocode.RobotDeathEvent;
import robocode.ScannedRobotEvent;

/**
 * The rules the robots rest on, outside a battle: the host calls a test needs are overridden.
 */
public class RulesTest {

	/**
	 * Tolerance for double comparisons, since values pass through degree and radian conversion and
	 * trigonometry.
	 */
	private static final double DELTA = 1e-9;

	// The target a robot keeps; in a battle run() creates it
	private static Field enemyOf(Class<?> robotClass) throws Exception {
		// getDeclaredField finds only fields the given class declares itself, so each robot class
		// is passed explicitly; setAccessible lets the test write the private field.
		Field field = robotClass.getDeclaredField("enemy");
		field.setAccessible(true);
		return field;
	}

	@Test
	public void enemyUpdatesFromEachEvent() {
		EnemyBot enemy = new EnemyBot();
		enemy.setFirePower(2);
		enemy.setX(10);
		enemy.setY(20);
		// The event takes name, energy, bearing, distance, heading and velocity, with angles in
		// radians; EnemyBot keeps degrees, so 30 and 90 come back.
		enemy.update(new ScannedRobotEvent("sample.Fire", 80, Math.toRadians(30), 250, Math.toRadians(90), 8));
		assertEquals("sample.Fire", enemy.getName());
		assertEquals(30, enemy.getBearing(), DELTA);
		assertEquals(250, enemy.getDistance(), DELTA);
		assertEquals(80, enemy.getEnergy(), DELTA);
		assertEquals(90, enemy.getHeading(), DELTA);
		assertEquals(8, enemy.getVelocity(), DELTA);
		// firePower, X and Y stay
		assertEquals(2, enemy.getFirePower(), DELTA);
		assertEquals(10, enemy.getX(), DELTA);
		assertEquals(20, enemy.getY(), DELTA);

		// A collision event has only name, bearing and energy; heading and velocity are zeroed
		// rather than kept from the scan.
		enemy.update(new HitRobotEvent("sample.RamFire", Math.toRadians(-45), 60, true));
		assertEquals("sample.RamFire", enemy.getName());
		assertEquals(-45, enemy.getBearing(), DELTA);
		assertEquals(60, enemy.getEnergy(), DELTA);
		// The robots touch, so the target's centre is a robot width away, not at the observer's own
		assertEquals(36, enemy.getDistance(), DELTA);
		assertEquals(0, enemy.getHeading(), DELTA);
		assertEquals(0, enemy.getVelocity(), DELTA);

		// A bullet hit names the bullet's owner, and the heading is the bullet's own 200 degrees;
		// the event gives no energy or distance, so both drop to 0.
		enemy.update(new HitByBulletEvent(Math.toRadians(120), new Bullet(Math.toRadians(200), 0, 0, 3, "sample.Walls",
				"ws2006.Team2.LeaderBot*", true, 1)));
		assertEquals("sample.Walls", enemy.getName());
		assertEquals(120, enemy.getBearing(), DELTA);
		assertEquals(200, enemy.getHeading(), DELTA);
		assertEquals(0, enemy.getEnergy(), DELTA);
		assertEquals(0, enemy.getDistance(), DELTA);
	}

	@Test
	public void resetClearsAllButCoordinates() {
		EnemyBot enemy = new EnemyBot();
		// A fresh EnemyBot counts as none, the state reset must return to.
		assertTrue(enemy.none());
		enemy.update(new ScannedRobotEvent("sample.Fire", 80, 1, 250, 2, 8));
		enemy.setFirePower(2);
		enemy.setX(10);
		enemy.setY(20);
		assertFalse(enemy.none());
		enemy.reset();
		assertTrue(enemy.none());
		// The message is the name followed by eight '#'-prefixed numbers; after reset the name
		// part is empty and six numbers are 0.0, while the last two keep X 10 and Y 20.
		assertEquals("#0.0#0.0#0.0#0.0#0.0#0.0#10.0#20.0", enemy.getMessage());
	}

	@Test
	public void droidReadsTheMessageInItsFieldOrder() throws Exception {
		EnemyBot sent = new EnemyBot();
		// Every field gets a distinct value from 1 to 8, so a droid reading two fields in swapped
		// order would fail the comparisons below.
		sent.update(new ScannedRobotEvent("sample.Fire", 3, 1, 2, 4, 5));
		sent.setFirePower(6);
		sent.setX(7);
		sent.setY(8);
		final int[] attacks = { 0 };
		// resume is a host call and does nothing here; attackEnemy only counts how often a
		// received message leads to an attack.
		DroidBot droid = new DroidBot() {
			public void resume() {
			}

			public void attackEnemy() {
				attacks[0]++;
			}
		};
		EnemyBot read = new EnemyBot();
		// The droid parses into this object, so read shows exactly what the message carried.
		enemyOf(DroidBot.class).set(droid, read);
		droid.onMessageReceived(new MessageEvent("ws2006.Team2.LeaderBot*", sent.getMessage()));
		// Equal messages mean every field, name included, survived the round trip.
		assertEquals(sent.getMessage(), read.getMessage());
		assertEquals(sent.getHeading(), read.getHeading(), DELTA);
		assertEquals(8, read.getY(), DELTA);

		// The reset message starts with the empty name, so there is no one to fire at
		sent.reset();
		droid.onMessageReceived(new MessageEvent("ws2006.Team2.LeaderBot*", sent.getMessage()));
		// After the reset message read counts as none, yet Y is still 8 because that message still
		// carries the coordinates.
		assertTrue(read.none());
		assertEquals(8, read.getY(), DELTA);
		// Only the first message led to an attack; the reset one did not.
		assertEquals(1, attacks[0]);
	}

	@Test
	public void setCoordinatesAddsDistanceAlongAbsoluteBearing() {
		EnemyBot observer = new EnemyBot();
		observer.setX(100);
		observer.setY(100);
		observer.setHeading(90);
		EnemyBot enemy = new EnemyBot();
		enemy.setDistance(50);
		// With bearing left at 0, the absolute bearing is the observer's heading of 90 degrees,
		// east: X = 100 + 50 times sin 90 = 150 and Y = 100 + 50 times cos 90 = 100.
		enemy.setCoordinates(observer);
		assertEquals(150, enemy.getX(), DELTA);
		assertEquals(100, enemy.getY(), DELTA);
	}

	@Test
	public void anglesAreNormalised() {
		LeaderBot leader = new LeaderBot();
		// Relative angles fall in (-180, 180]: 190 becomes -170, and -180 becomes 180, so the
		// upper bound is the one included.
		assertEquals(45, leader.normalRelativeAngle(45), DELTA);
		assertEquals(-170, leader.normalRelativeAngle(190), DELTA);
		assertEquals(180, leader.normalRelativeAngle(-180), DELTA);
		// Absolute angles fall in [0, 360): -90 becomes 270 and 720 becomes 0.
		assertEquals(90, leader.normalAbsoluteAngle(90), DELTA);
		assertEquals(270, leader.normalAbsoluteAngle(-90), DELTA);
		assertEquals(0, leader.normalAbsoluteAngle(720), DELTA);
		// DroidBot is checked separately against the same relative range.
		DroidBot droid = new DroidBot();
		assertEquals(45, droid.normalRelativeAngle(45), DELTA);
		assertEquals(-90, droid.normalRelativeAngle(270), DELTA);
		assertEquals(180, droid.normalRelativeAngle(-180), DELTA);
	}

	@Test
	public void droidDeathKeepsTheLeadersTarget() throws Exception {
		final List<Serializable> sent = new ArrayList<Serializable>();
		LeaderBot leader = new LeaderBot() {
			// In a battle the host knows the team's members
			public boolean isTeammate(String name) {
				return name.startsWith("ws2006.Team2.");
			}

			// Broadcasts are collected instead of sent, so the test sees exactly which messages
			// went out.
			public void broadcastMessage(Serializable message) {
				sent.add(message);
			}
		};
		EnemyBot target = new EnemyBot();
		target.setName("sample.Fire");
		enemyOf(LeaderBot.class).set(leader, target);
		// A teammate's death leaves the target and sends nothing.
		leader.onRobotDeath(new RobotDeathEvent("ws2006.Team2.DroidBot* (1)"));
		assertEquals("sample.Fire", target.getName());
		assertTrue(sent.isEmpty());
		// Another robot's death, even one that is not the current target, clears the target and
		// broadcasts stopAction exactly once.
		leader.onRobotDeath(new RobotDeathEvent("sample.Walls"));
		assertTrue(target.none());
		assertEquals(Arrays.asList("stopAction"), sent);
	}

	@Test
	public void dodgeTurnsSideOnToTheTarget() throws Exception {
		final List<Double> turns = new ArrayList<Double>();
		LeaderBot leader = new LeaderBot() {
			// fire, setAhead and execute are stubbed to do nothing; setTurnRight records its
			// argument.
			public void fire(double power) {
			}

			public void setAhead(double distance) {
			}

			public void setTurnRight(double degrees) {
				turns.add(degrees);
			}

			public void execute() {
			}
		};
		DroidBot droid = new DroidBot() {
			public void setAhead(double distance) {
			}

			public void setTurnRight(double degrees) {
				turns.add(degrees);
			}

			public void execute() {
			}
		};
		EnemyBot target = new EnemyBot();
		target.setBearing(30);
		enemyOf(LeaderBot.class).set(leader, target);
		enemyOf(DroidBot.class).set(droid, target);
		// A bearing of 30 must make each robot call setTurnRight once with 30 - 90 = -60, after
		// which the target lies at 90 degrees, side on to the heading.
		leader.doMovement();
		droid.doMovement();
		assertEquals(Arrays.asList(-60.0, -60.0), turns);
	}
}

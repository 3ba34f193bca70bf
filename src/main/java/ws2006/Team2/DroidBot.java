package ws2006.Team2;

import robocode.HitByBulletEvent;
import robocode.HitRobotEvent;
import robocode.MessageEvent;
import robocode.RobotDeathEvent;
import robocode.ScannedRobotEvent;
import robocode.TeamRobot;

/**
 * Follows the targets LeaderBot broadcasts while teamComplete is true, and hunts on its own once
 * the leader is dead.
 */
public class DroidBot extends TeamRobot{

	private EnemyBot enemy;
	private int direction = 1;
	private boolean teamComplete = true; // If the LeaderBot dies, this will be set to false, and the droid will hunt like a LeaderBot
	private int count = 0; // Keeps track of turns while the gun is turning
	private double gunTurnAmt; // How much to turn the gun when searching
	
	// Start running
	public void run() {
		
		// Initialize enemy
		enemy = new EnemyBot();
		// Above MessageEvent's 75, so the leader's death is taken even while a target message is handled
		setEventPriority("RobotDeathEvent", 80);

		// Wait until the LeaderBot is dead, then spin the gun to search for an enemy
		while (teamComplete)
			doNothing();
		if (!teamComplete) {
			// Set up the gun to spin and the gunTurnAmt for when it stops spinning
			setAdjustGunForRobotTurn(true);
			// Each turnGunRight blocks until its 10 degree turn ends.
			gunTurnAmt = 10;
				
			// Spin the gun, count the turns and reset the enemy if it is not found after some time
			while(true) {
				out.println(enemy.getName());
				turnGunRight(gunTurnAmt);
					
				count++;

				// If nothing has been found after some turns, reverse the gun
				if (count > 2)
					gunTurnAmt = -10;

				// After more turns, turn the gun back; after lots of turns reset enemy to start looking for another one
				if (count > 5)
					gunTurnAmt = 10;
				// onScannedRobot clears count. Without a scan the sweep is +10 for counts 1-2, -10
				// for 3-5, then +10. From 12 on, the target is cleared on every pass, so any
				// scanned robot can be picked next.
				if(count > 11)
					enemy.reset();
			}
		}
	}

	// Handle messages received
	public void onMessageReceived(MessageEvent e) {
		// Get the message content
		String msg = (String) e.getMessage();
			
		// If the LeaderBot died, then set teamComplete to false
		if (msg.equals("LeaderBotDied_HoldOnKilling")) {
			// Enables the scan, ram and bullet handlers, which do nothing while the leader lives.
			teamComplete = false;
			// An empty name makes none() true, so the next scanned robot becomes the target.
			enemy.reset();
			out.println("OK I will continue killing the damned machines");
		} 
		else if (msg.equals("stopAction")) {
			stop();
		}
		else {
			// Undoes the stop() from an earlier stopAction message.
			resume();
				
			// Split the message into its fields
			String[] tokens = msg.split("#");
				
			// Field order must match EnemyBot.getMessage: name, bearing, distance, energy,
			// heading, velocity, firePower, X, Y. Fewer than nine fields throws
			// ArrayIndexOutOfBoundsException, and a '#' inside the name shifts every field.
			String name = tokens[0];
			double bearing = Double.parseDouble(tokens[1]);
			double distance = Double.parseDouble(tokens[2]);
			double energy = Double.parseDouble(tokens[3]);
			double heading = Double.parseDouble(tokens[4]);
			double velocity = Double.parseDouble(tokens[5]);
			double firePower = Double.parseDouble(tokens[6]);
				
			// These are absolute battlefield coordinates computed by the leader; attackEnemy aims
			// from these, not from the bearing.
			double X = Double.parseDouble(tokens[7]);
			double Y = Double.parseDouble(tokens[8]);
				
			// Update the enemy and attack it; the reset message's empty name leaves no one to attack
			enemy.setName(name);
			enemy.setBearing(bearing);
			enemy.setDistance(distance);
			enemy.setEnergy(energy);
			enemy.setHeading(heading);
			enemy.setVelocity(velocity);
			enemy.setFirePower(firePower);
			enemy.setX(X);
			enemy.setY(Y);
			if (!enemy.none())
				attackEnemy();
		}
	}
	
	// The leader's death message never arrives, so its death event takes the same branch
	public void onRobotDeath(RobotDeathEvent e) {
		if (isTeammate(e.getName()) && e.getName().startsWith(LeaderBot.class.getName()))
			onMessageReceived(new MessageEvent(e.getName(), "LeaderBotDied_HoldOnKilling"));
	}

	// Attack the enemy reported by the leader
	public void attackEnemy() {
		// Turn the gun to the exact position where the scannedrobot is and then fire
		turnGunRight(normalRelativeAngle(Math.toDegrees(Math.atan2(enemy.getX()- this.getX(), enemy.getY()- this.getY()))
                - this.getGunHeading()));
		// The gun was aimed with atan2(dx, dy), which gives a heading clockwise from north. For
		// example, an enemy 100 east and 0 north gives 90, so with gun heading 30 the turn is 60.
		fire(3);
	}
	
    public void onScannedRobot(ScannedRobotEvent e) {
		// Only act on scans once the LeaderBot is dead
		if (!teamComplete && !isTeammate(e.getName())) {
		
			// If the enemy is not none and it is the same as the ScannedRobotEvent, or if it is none
			if (enemy.none() || e.getName().equals(enemy.getName())) {
		
				// Update enemy and reset count
				enemy.update(e);
				if (enemy.none())
					enemy.update(e);
				// Keeps the run loop from reaching the target reset while this target is still
				// being seen.
				count = 0;
			
				// If the enemy is far away, approach it
				if (enemy.getDistance() > 150) {
					// Heading plus bearing is the absolute bearing, and subtracting the radar
					// heading makes it a turn from the radar's direction. For example, heading 90,
					// bearing 30 and radar 100 give 20.
					gunTurnAmt = normalRelativeAngle(enemy.getBearing()+(getHeading()-getRadarHeading()));
					setTurnGunRight(gunTurnAmt);
					setTurnRight(enemy.getBearing());
					// Stops 140 short, so at 400 away it moves 260. The next scan then falls
					// inside 150 and reaches the firing code.
					setAhead(enemy.getDistance() - 140);
					execute();
					return;
				}
			
				// Turn the gun into the enemy's area and fire
				gunTurnAmt = normalRelativeAngle(enemy.getBearing()+(getHeading()-getRadarHeading()));
				setTurnGunRight(gunTurnAmt);
				execute();
				
				// Rapid firing using the last firepower (if available)
				if (enemy.getFirePower() != 0) {
					// Robocode caps bullet power at 3, so the +1 only matters below 2.
					for (int i = 1; i <= 5; i++)
						fire(enemy.getFirePower() + 1);
				}
				else {
					for (int i = 1; i <= 5; i++)
						fire(3.0);
				}
			
				execute();
				
				// If the enemy is near, back away from him
				if (enemy.getDistance() < 100) {
					// A bearing in (-90, 90] means the enemy is in front, so backing up moves
					// away; otherwise driving ahead does.
					if (enemy.getBearing() > -90 && enemy.getBearing() <= 90) {
						setBack(40);
						execute();
					}
					else {
						setAhead(40);
						execute();
					}
				}
				
				// Scan again
				scan();
			}
			else {
				out.println("Current target: " + enemy.getName());
			}
		}
	}

	// If drone hits the robot, then the drone will start firing at it
	public void onHitRobot(HitRobotEvent e) {
		// update(HitRobotEvent) stores distance 36, one robot width, for the rammed robot.
		if (!teamComplete && !isTeammate(e.getName())) {
			enemy.update(e);
			gunTurnAmt = normalRelativeAngle(enemy.getBearing()+(getHeading()-getRadarHeading()));
			setTurnGunRight(gunTurnAmt);
			setFire(2);
			execute();
			setBack(50);
			execute();
		}
	}

	// Normalize the given relative angle.
	public double normalRelativeAngle(double angle) {
		// Maps the angle to (-180, 180]: 270 becomes -90 and -180 becomes 180. NaN comes back
		// unchanged.
		if (angle > -180 && angle <= 180)
			return angle;
		double fixedAngle = angle;
		while (fixedAngle <= -180)
			fixedAngle += 360;
		while (fixedAngle > 180)
			fixedAngle -= 360;
	
		return fixedAngle;
	}
	
	// If hit by a bullet, just move the drone around
	public void onHitByBullet(HitByBulletEvent e) {
		// While the leader lives, the droid holds position and only rescans.
		if (!teamComplete)
			doMovement();
		else
			scan();
	}

	// Reverse direction and turn relative to the enemy's bearing
	public void doMovement() {
		// Each hit drives 200 in the opposite direction from the last one.
		direction *= -1;
		setAhead(direction*200);
		setTurnRight(enemy.getBearing()-90);
		execute();
	}
}

package ws2006.Team2;

import java.awt.Color;

import robocode.DeathEvent;
import robocode.HitByBulletEvent;
import robocode.HitRobotEvent;
import robocode.RobotDeathEvent;
import robocode.ScannedRobotEvent;
import robocode.TeamRobot;

/**
 * Picks one enemy and broadcasts its data to the droids on every scan. It also tells them when to
 * stop and when it has died.
 */
public class LeaderBot extends TeamRobot
{
	private EnemyBot enemy;
	private int count = 0; // Keeps track of turns while the gun is turning
	private double gunTurnAmt; // How much to turn the gun when searching
	private int direction = 1;
	
	// Main loop
	public void run()
	{
		// Set colors
		setBodyColor(Color.black);
		setGunColor(Color.red);
		setRadarColor(Color.gray);
		setScanColor(Color.red);
		setBulletColor(Color.yellow);
			
		// Initialize enemy
		enemy = new EnemyBot();
		
		// Send initial message with the new enemy
		try {
			// Sends the empty reset data so the droids start without a target.
			broadcastMessage(enemy.getMessage());
		} catch (Exception e) {
			out.println("Message was not sent" + e.getStackTrace());
		}
			
		// Set up the gun to spin and the gunTurnAmt for when it stops spinning
		setAdjustGunForRobotTurn(true);
		gunTurnAmt = 10;
			
		// Spin the gun and reset enemy if it is not found after some time
		while(true) {
			turnGunRight(gunTurnAmt);
			count++;

			// If nothing has been found after some turns, reverse the gun
			if (count > 2)
				gunTurnAmt = -10;
			if (count > 5)
				gunTurnAmt = 10;
			// If nothing has been found after lots of time (turns), reset enemy and tell the droids
			if (count > 11) {
				// Reached after twelve passes without a scan. Because count keeps growing, the
				// reset is broadcast on every further pass until a scan clears count.
				enemy.reset();
				out.println("Resetting enemy");
				try {
					broadcastMessage(enemy.getMessage());
				} catch (Exception e) {
					out.println("Message was not sent" + e.getStackTrace());
				}
			}
		}
	}

	// If enemy is scanned, try to "gun" it down
	public void onScannedRobot(ScannedRobotEvent e)
	{
		// Ignore teammates
        if (isTeammate(e.getName())) {
            // Teammates never become the target, so the droids are never sent after each other.
            return;
        }
		
			// If the enemy is not none and it is the same as the ScannedRobotEvent, or if it is none
			if (!(enemy.none() || e.getName().equals(enemy.getName())))
				return;
			
			// Update the enemy
			enemy.update(e);
			// Must follow update so the broadcast X and Y come from the new bearing and distance.
			enemy.setCoordinates(this);

			// Broadcast message
			try {
				// Sent before moving or firing, so the droids aim at the position seen in this
				// scan.
				broadcastMessage(enemy.getMessage());
			} catch (Exception ex) {
				out.println("Message was not sent" + ex.getStackTrace());
			}
			
			// Reset count for circling
			count = 0;
			
			// If the enemy is more than 150 units away, approach him
			if (enemy.getDistance() > 150) {
				// Turns toward the enemy and stops 140 short, so the next scan lands within firing
				// range.
				gunTurnAmt = normalRelativeAngle(enemy.getBearing()+(getHeading()-getRadarHeading()));
					setTurnGunRight(gunTurnAmt);
					setTurnRight(enemy.getBearing());
					setAhead(enemy.getDistance() - 140);
					execute();
					return;
			}
			
			// Turn the gun to position of the bots and execute the rest of the commands
			gunTurnAmt = normalRelativeAngle(enemy.getBearing()+(getHeading()-getRadarHeading()));
				setTurnGunRight(gunTurnAmt);
				execute();
		
			// If the enemy is near, fire a burst using the last firepower (if available)
			if (enemy.getFirePower() != 0) {
				// Robocode caps bullet power at 3.
				for (int i = 1; i <= 5; i++)
					fire(enemy.getFirePower() + 1);
			}
			else {
				for (int i = 1; i <= 5; i++)
					fire(3.0);
			}
		
			// Execute the rest of the commands
			execute();

			// He is too close, run away!
			if (enemy.getDistance() < 100) {
				// A bearing in (-90, 90] means the enemy is in front, so backing up moves away;
				// otherwise driving ahead does.
				if (enemy.getBearing() > -90 && enemy.getBearing() <= 90) {
					setBack(40);
					execute();
				}
				else {
					setAhead(40);
					execute();
				}
			}
			
			// Scan again!
			scan();
	}

	// If a robot other than the DroidBot dies, reset the enemy and tell the droids to stop
    public void onRobotDeath(RobotDeathEvent r)
    {
		// Any other death clears the target and sends stopAction. The droids stay stopped until
		// the next target message calls resume.
		if (!isTeammate(r.getName()))
		{
			enemy.reset();
			try {
				broadcastMessage("stopAction");
			} catch (Exception ex) {
				out.println("Message was not sent" + ex.getStackTrace());
			}
		}
    }

	// When he dies, tell the droids to continue fighting on their own
    public void onDeath(DeathEvent event)
    {
    	// On this message the droids clear their target and hunt on their own.
    	try {broadcastMessage("LeaderBotDied_HoldOnKilling");}
    	catch(Exception e) {out.println("Message was not sent"+e.getStackTrace());}
    }

	public void doMovement()
    {
		// Fires before dodging. The direction flip alternates 200 forward and 200 back on each
		// hit.
		fire(3);
		direction *= -1;
		setAhead(direction*200);
		setTurnRight(enemy.getBearing()-90);
		execute();
	}

    // If it hits another robot, turn and fire
	public void onHitRobot(HitRobotEvent e)
	{
		if (!isTeammate(e.getName())) {
			enemy.update(e);
			// Distance is one robot width after a ram, so the computed coordinates fall on the enemy.
			enemy.setCoordinates(this);
			try {
				broadcastMessage(enemy.getMessage());
			} catch (Exception ex) {
				out.println("Message was not sent" + ex.getStackTrace());
			}
			
			gunTurnAmt = normalRelativeAngle(enemy.getBearing()+(getHeading()-getRadarHeading()));
			setTurnGunRight(gunTurnAmt);
			setFire(2);
			execute();
			setBack(50);
			execute();
		}
	}
	
	// If it is hit by a bullet, fire and move away
	public void onHitByBullet(HitByBulletEvent e)
    {
		doMovement();
    }
	
	// Normalize the given absolute angle.
	public double normalAbsoluteAngle(double angle) {
		// Maps the angle to [0, 360): -90 becomes 270 and 720 becomes 0.
		if (angle >= 0 && angle < 360)
			return angle;
		double fixedAngle = angle;
		while (fixedAngle < 0)
			fixedAngle += 360;
	    while (fixedAngle >= 360)
	    	fixedAngle -= 360;
	
	    return fixedAngle;
	}
	
	// Normalize the given relative  angle.
	public double normalRelativeAngle(double angle) {
		// Maps the angle to (-180, 180]; for example, 190 becomes -170.
		if (angle > -180 && angle <= 180)
			return angle;
		    double fixedAngle = angle;
		    while (fixedAngle <= -180)
		    	fixedAngle += 360;
		    while (fixedAngle > 180)
		    	fixedAngle -= 360;
	
		return fixedAngle;
	}
}

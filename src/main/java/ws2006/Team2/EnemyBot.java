package ws2006.Team2;

import java.io.Serializable;

import robocode.HitByBulletEvent;
import robocode.HitRobotEvent;
import robocode.ScannedRobotEvent;
import robocode.TeamRobot;

/* 
 * Holds the known data of an enemy robot
 */
public class EnemyBot extends TeamRobot implements Serializable {

	/**
	 * Bearing is relative to the observer's heading. X and Y are absolute and are set only by
	 * setCoordinates or setX/setY.
	 */
	private String name; // Name of Enemy Robot
	private double bearing; // Angle in Degree
	private double bearingRadians; // Angle in Radian
	private double distance;
	private double energy;
	private double heading; // North is 0 degrees.
	private double velocity;
	private double firePower;
	private double X;
	private double Y;
	private String message;

	public int compareTo(Object other) {
		return 0;
	}

	/*  
	 * Initializes the enemy data to empty values
	 */
	public EnemyBot() {
		// An empty name marks "no enemy"; X and Y start at 0.
		reset();
	}

	/*  
	 * returns the enemy data as a '#' separated string
	 */
	public String getMessage() {
		// DroidBot.onMessageReceived reads these fields in this exact order. After reset the
		// message starts with '#', and split keeps that leading empty field, so the indices still
		// line up.
		return name + "#" + String.valueOf(bearing) + "#" + String.valueOf(distance) + "#" + String.valueOf(energy)
				+ "#" + String.valueOf(heading) + "#" + String.valueOf(velocity) + "#" + String.valueOf(firePower) + "#"
				+ String.valueOf(X) + "#" + String.valueOf(Y);
	}

	/* 
	 * updates the enemy data with the values
	 * of the passed event(ex:ScannedRobotEvent)
	 * */
	public void update(ScannedRobotEvent e) {
		// firePower, X and Y are left as they were; callers set the coordinates separately.
		name = e.getName();
		bearing = e.getBearing();
		bearingRadians = e.getBearingRadians();
		distance = e.getDistance();
		energy = e.getEnergy();
		heading = e.getHeading();
		velocity = e.getVelocity();
	}

	public void update(HitRobotEvent e) {
		name = e.getName();
		bearing = e.getBearing();
		bearingRadians = e.getBearingRadians();
		energy = e.getEnergy();
		// The robots are touching, so their centres are about one robot width (36) apart. This event
		// carries no heading or velocity, so both are zeroed.
		velocity = 0;
		heading = 0;
		distance = 36;
	}

	public void update(HitByBulletEvent e) {
		name = e.getName();
		bearing = e.getBearing();
		bearingRadians = e.getBearingRadians();
		energy = 0;
		velocity = 0;
		// This is the bullet's heading, not the shooter's.
		heading = e.getHeading();
		distance = 0;
	}

	/**
	 * X, Y and message are not cleared, so a message built after reset still carries the last
	 * coordinates.
	 */
	public void reset() {
		name = "";
		bearing = 0.0;
		bearingRadians = 0.0;
		distance = 0.0;
		energy = 0.0;
		heading = 0.0; // North is 0 degrees.
		velocity = 0.0;
		firePower = 0.0;
	}

	public boolean none() {
		// name must not be null; after setName(null) this call throws.
		if (name.equals(""))
			return true;
		return false;
	}

	public String getName() {
		return name;
	}

	public double getBearing() {
		return bearing;
	}

	public double getDistance() {
		return distance;
	}

	public double getEnergy() {
		return energy;
	}

	/**
	 * Overrides the TeamRobot getter, so on this object it returns the stored enemy value.
	 */
	@Override
	public double getHeading() {
		return heading;
	}

	public double getVelocity() {
		return velocity;
	}

	public double getFirePower() {
		return firePower;
	}

	@Override
	public double getX() {
		return X;
	}

	@Override
	public double getY() {
		return Y;
	}

	public void setCoordinates(TeamRobot e) {

		// The absolute bearing is in degrees clockwise from north, so sin gives X and cos gives Y.
		// For example, an observer at (100, 100) with heading 90, bearing 0 and distance 50 gives
		// (150, 100). Call this after update so bearing and distance are current.
		double absBearing = e.getHeading() + bearing;

		X = e.getX() + distance * Math.sin(Math.toRadians(absBearing));
		Y = e.getY() + distance * Math.cos(Math.toRadians(absBearing));

	}

	public void setName(String name) {
		this.name = name;
	}

	public void setBearing(double bearing) {
		this.bearing = bearing;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public void setEnergy(double energy) {
		this.energy = energy;
	}

	public void setHeading(double heading) {
		this.heading = heading;
	}

	public void setVelocity(double velocity) {
		this.velocity = velocity;
	}

	public void setFirePower(double firePower) {
		this.firePower = firePower;
	}

	public void setX(double x) {
		this.X = x;
	}

	public void setY(double y) {
		this.Y = y;
	}
}

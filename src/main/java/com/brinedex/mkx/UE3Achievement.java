/*
 * Plain holder for one achievement's data; every field is public, mutable and starts at zero,
 * empty or false.
 */
package com.brinedex.mkx;

class UE3Achievement
{
	public int Id = 0;
	public String Name = "";
	public String Description = "";
	public String HowTo = "";
	public int MonthEarned = 0;
	public int DayEarned = 0;
	public int YearEarned = 0;
	public int DayOfWeekEarned = 0;
	public int Points = 0;
	public boolean IsSecret = false;
	public boolean WasAchievedOnline = false;
	public boolean WasAchievedOffline = false;
}

/*
 * Mutable record of one bar point: ID, label, value, tap and free flags, and the hit rectangle
 * that PointSettingBar's onDraw fills in.
 */
package dfr.jp.ActiveClutch;

public class PosPoint{
	public PosPoint()	{
	}
	public	PosPoint(String ID, String Name, int Val, boolean f_isUnlocked, boolean f_isFree){
		this.ID				=	ID;
		this.Name			=	Name;
		Value				=	Val;
		isUnLocked			=	f_isUnlocked;
		isFree				=	f_isFree;
	}
	public String ID;
	public String Name;
	public boolean isUnLocked;
	public boolean isFree;
	public int Value=-1;
	public float Start_x;
	public float Start_y;
	public float End_x;
	public float End_y;
}

/*
 * Mutable record for one point: ID, label, value (-1 when built empty), and lock and free flags,
 * plus block bounds that PointSettingBar writes while drawing and reads for taps.
 */
package dfr.jp.ActiveClutch2;

public class PosPoint {
	public String ID;
	public String Name;
	public int Value=-1;
	public boolean isUnLocked;
	public boolean isFree;
	
	public float Start_x;
	public float Start_y;
	
	public float End_x;
	public float End_y;
	
	public PosPoint()
	{
		
	}
	
	public  PosPoint(String id,String name,int value,boolean isUnlocked,boolean isfree)
	{
		ID=id;
		Name=name;
		Value=value;
		isUnLocked=isUnlocked;
		isFree=isfree;
	}

}

/*
 * Pairs one command-type code, one of eight int constants numbered 0 to 7, with that command's raw
 * bytes; both fields are public.
 */
package dfr.jp.ActiveClutch;

/* コマンド構造体 */
public class CommandUnit{

	/* 変数(コマンドタイプ) */
	public static final int CMDTYPE_READ_STATUSAREA = 0;
	public static final int CMDTYPE_READ_SETTINGAREA_MAIN = 1;
	public static final int CMDTYPE_READ_SETTINGAREA_SUB = 2;
	public static final int CMDTYPE_WRITE_SETTINGAREA_MAIN = 3;
	public static final int CMDTYPE_WRITE_SETTINGAREA_SUB = 4;
	public static final int CMDTYPE_SPOS_ADJUSTRESET = 5;
	public static final int CMDTYPE_WRITE_FLASH = 6;
	public static final int CMDTYPE_SPOS_ORDER = 7;
	
	/* 変数(コマンドタイプ、コマンド内容) */
	public int CmdType;
	public byte CmdContent[];
	
	/* コンストラクタ */
	public CommandUnit(){
	}
	
	/* 引数付きコンストラクタ */
	public CommandUnit(int CmdType, byte CmdContent[]) {
		// Stores the array reference itself, so later changes to the caller's array show here.
		this.CmdType = CmdType;
		this.CmdContent = CmdContent;
	}
}

package dfr.jp.ActiveClutch2;

/**
 * CmdType holds one of the CMDTYPE constants below. The constructor stores CmdContent without
 * copying it, so later changes to the caller's array show through.
 */
public class CommandUnit {
	public int CmdType;
	public byte[] CmdContent;
	
	//リード ステータスエリア
	public static final int CMDTYPE_READ_STATUSAREA = 0;
	
	//リード 設定エリア（メイン）
	public static final int CMDTYPE_READ_SETTINGAREA_MAIN = 1;
	
	//リード 設定エリア（サブ）
	public static final int CMDTYPE_READ_SETTINGAREA_SUB = 2;

	//ライト 設定エリア（メイン）
	public static final int CMDTYPE_WRITE_SETTINGAREA_MAIN = 3;

	//ライト 設定エリア（サブ）
	public static final int CMDTYPE_WRITE_SETTINGAREA_SUB = 4;

	//TA0 スライドレスポインズ リセット指示
	public static final int CMDTYPE_SPOS_ADJUSTRESET = 5;

	//TA0 フラッシュ保存 命令
	public static final int CMDTYPE_WRITE_FLASH = 6;

	//TA0 スライドレスポインズ 命令
	public static final int CMDTYPE_SPOS_ORDER = 7;


	public CommandUnit() {
		
	}
	
	public CommandUnit(int CmdType, byte[] CmdContent) {
		this.CmdType = CmdType;
		this.CmdContent = CmdContent;
	}
}

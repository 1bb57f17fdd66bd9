/*
 * Holds one set of live readings and settings as plain fields, and converts them to and from
 * arrays where each 16-bit value is spread over four elements of 4 bits each, most significant
 * first. SetReadArea decodes a 48-element status block and SetWriteArea decodes a 92-element
 * settings block. GetWriteArea encodes the settings back into 92 elements in the same layout. On
 * the way, the speed and engine values are converted between raw pulse values and km/h or RPM by
 * the cal* helpers, using scale factors the caller passes in. GetValueFromACContext copies one
 * instance's state into another.
 */
package dfr.jp.ActiveClutch;

import android.annotation.SuppressLint;

public class ACContext {

	private static final float ENGINEPALUSE_CONSTANT = 120000.0f;
	/**
	 * Numerator shared by calVehicleSpeed and calVehiclePaluse. Both divide it by the product of
	 * their input and the scale factor, so the pulse-to-speed conversion and its reverse use the
	 * same formula.
	 */
	private static final float VEHICLEPALUSE_CONSTANT = 11302.982f;

	String group; // ACLib用内部文字列
	String pattern; // ACLib用内部文字列
	int errorState; // エラー状態
	/**
	 * Set by SetReadArea only when the four-element position word decodes to exactly zero. Any
	 * nonzero value means not positioned.
	 */
	boolean positioned; // ポジション一致状態
	int nowPositionCode; // 現在ポジションコード
	int targetPositionValue; // 目標ポジション値
	int nowPositionValue; // 現在ポジション値
	int speedPalse; // 車速パルス
	int speedRPM; // 車速km/h
	int enginePalse; // エンジンパルス
	int enginePRM; // エンジンRPM
	int sposAdjust; // ポジション自動調整状態
	int ctrlMode; // コントロールモード
	int nowGainValue; // 現在保持ゲイン値
	int revX; // リバースチェックX値
	/**
	 * Derived value, recomputed from revX by calEnginePRM in SetReadArea and resetEnginePRM. A
	 * direct set here is overwritten by the next call to either method.
	 */
	int revXPRM; // リバースチェックX値PRM換算値
	int engineRPM; // エンジンRPM
	boolean isACC; // ACC状態
	boolean isAccelSW; // アクセルSW状態
	boolean isBreakSW; // ブレーキSW状態
	boolean isClutchSW; // クラッチSW状態
	boolean isStartSW; // スタートSW状態
	boolean isSideSW; // サイドSW状態
	boolean isSlopeSW; // 傾斜SW状態
	boolean isNeutralSw; // ニュートラルスイッチ状態
	int s1pos; // S1ポジション値
	int s2pos; // S2ポジション値
	int s3pos; // S3ポジション値
	int s4pos = 0; // S4ポジション値
	int s5pos; // S5ポジション値
	int s6pos; // S6ポジション値
	/**
	 * Held in km/h after calVehicleSpeed, not as the raw pulse value, so it goes through
	 * calVehiclePaluse before being written out.
	 */
	int rev0 = 0; // リバース00チェック値
	int revB; // リバースチェックBパターンRPM値
	int revL; // リバースチェックLパターンRPM値
	int revH; // リバースチェックHパターンRPM値
	int motorSpeedPress; // モータスピード(クラッチ半クラ～踏み込み時)
	int motorSpeedRelese; // モータスピード(クラッチ半クラ～リリース時)
	int motorDeadZone; // モータ不感帯
	int motorGain1; // モータゲイン1
	int motorGain2; // モータゲイン2
	int motorGain3 = 0; // モータゲイン3
	int motorGain4; // モータゲイン4
	int motorGain5; // モータゲイン5
	int motorGain6; // モータゲイン6
	int accelRaizeRate; // アクセル変化補正ゲイン
	int refVehicleSpeed; // 基準車速km/h
	/**
	 * Only the low 4 bits of this value ever leave the object, through getSetPostion.
	 */
	int setPosition;
	int motorAccHi;
	int motorAccMiddle;
	int motorAccLow;

	/*
	 * getter/setter
	 */
	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getPattern() {
		return pattern;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	public int getErrorState() {
		return errorState;
	}

	public boolean isPositioned() {
		return positioned;
	}

	public int getNowPositionCode() {
		return nowPositionCode;
	}

	public void setNowPositionCode(int positionCode) {
		this.nowPositionCode = positionCode;
	}

	public int getNowPositionValue() {
		return this.nowPositionValue;
	}

	public void setNowPositionValue(int positionValue) {
		this.nowPositionValue = positionValue;
	}

	public int getNowGainValue() {
		return nowGainValue;
	}

	public int getTargetPositionValue() {
		return targetPositionValue;
	}

	public void setTargetPositionValue(int targetPositionValue) {
		this.targetPositionValue = targetPositionValue;
	}

	public int getSpeedPalse() {
		return speedPalse;
	}

	public void setSpeedPalse(int speedPalse) {
		this.speedPalse = speedPalse;
	}

	public int getEnginePalse() {
		return enginePalse;
	}

	public void setEnginePalse(int enginePalse) {
		this.enginePalse = enginePalse;
	}

	public int getEnginePRM() {
		return enginePRM;
	}

	public void setEnginePRM(int enginePRM) {
		this.enginePRM = enginePRM;
	}

	public int getSpeedRPM() {
		return speedRPM;
	}

	public void setSpeedRPM(int speedRPM) {
		this.speedRPM = speedRPM;
	}

	public int getSposAdjust() {
		return sposAdjust;
	}

	public void setSposAdjust(int sposAdjust) {
		this.sposAdjust = sposAdjust;
	}

	public int getCtrlMode() {
		return ctrlMode;
	}

	public void setCtrlMode(int ctrlMode) {
		this.ctrlMode = ctrlMode;
	}

	public int getRevX() {
		return revX;
	}

	public void setRevX(int revX) {
		this.revX = revX;
	}

	public int getRevXPRM() {
		return revXPRM;
	}

	public void setRevXPRM(int revXPRM) {
		this.revXPRM = revXPRM;
	}

	public boolean isACC() {
		return isACC;
	}

	public void setACC(boolean isACC) {
		this.isACC = isACC;
	}

	public boolean isAccelSW() {
		return isAccelSW;
	}

	public void setAccelSW(boolean isAccelSW) {
		this.isAccelSW = isAccelSW;
	}

	public boolean isBreakSW() {
		return isBreakSW;
	}

	public void setBreakSW(boolean isBreakSW) {
		this.isBreakSW = isBreakSW;
	}

	public boolean isClutchSW() {
		return isClutchSW;
	}

	public void setClutchSW(boolean isClutchSW) {
		this.isClutchSW = isClutchSW;
	}

	public boolean isStartSW() {
		return isStartSW;
	}

	public void setStartSW(boolean isStartSW) {
		this.isStartSW = isStartSW;
	}

	public boolean isSideSW() {
		return isSideSW;
	}

	public void setSideSW(boolean isSideSW) {
		this.isSideSW = isSideSW;
	}

	public boolean isSlopeSW() {
		return isSlopeSW;
	}

	public void setSlopeSW(boolean isSlopeSW) {
		this.isSlopeSW = isSlopeSW;
	}

	public boolean isNeutralSw() {
		return isNeutralSw;
	}

	public void setNeutralSw(boolean isNeutralSw) {
		this.isNeutralSw = isNeutralSw;
	}

	public int getS1pos() {
		return s1pos;
	}

	public void setS1pos(int s1pos) {
		this.s1pos = s1pos;
	}

	public int getS2pos() {
		return s2pos;
	}

	public void setS2pos(int s2pos) {
		this.s2pos = s2pos;
	}

	public int getS3pos() {
		return s3pos;
	}

	public void setS3pos(int s3pos) {
		this.s3pos = s3pos;
	}

	public int getS5pos() {
		return s5pos;
	}

	public void setS5pos(int s5pos) {
		this.s5pos = s5pos;
	}

	public int getS6pos() {
		return s6pos;
	}

	public void setS6pos(int s6pos) {
		this.s6pos = s6pos;
	}

	public int getRefVehicleSpeed() {
		return refVehicleSpeed;
	}

	public void setRefVehicleSpeed(int refVehicleSpeed) {
		this.refVehicleSpeed = refVehicleSpeed;
	}

	public int getRevB() {
		return revB;
	}

	public void setRevB(int revB) {
		this.revB = revB;
	}

	public int getRevL() {
		return revL;
	}

	public void setRevL(int revL) {
		this.revL = revL;
	}

	public int getRevH() {
		return revH;
	}

	public void setRevH(int revH) {
		this.revH = revH;
	}

	public int getMotorSpeedPress() {
		return motorSpeedPress;
	}

	public void setMotorSpeedPress(int motorSpeedPress) {
		this.motorSpeedPress = motorSpeedPress;
	}

	public int getMotorSpeedRelese() {
		return motorSpeedRelese;
	}

	public void setMotorSpeedRelese(int motorSpeedRelese) {
		this.motorSpeedRelese = motorSpeedRelese;
	}

	public int getMotorDeadZone() {
		return motorDeadZone;
	}

	public void setMotorDeadZone(int motorDeadZone) {
		this.motorDeadZone = motorDeadZone;
	}

	public int getMotorGain1() {
		return motorGain1;
	}

	public void setMotorGain1(int motorGain1) {
		this.motorGain1 = motorGain1;
	}

	public int getMotorGain2() {
		return motorGain2;
	}

	public void setMotorGain2(int motorGain2) {
		this.motorGain2 = motorGain2;
	}

	public int getMotorGain3() {
		return motorGain3;
	}

	public void setMotorGain3(int motorGain3) {
		this.motorGain3 = motorGain3;
	}

	public int getMotorGain4() {
		return motorGain4;
	}

	public void setMotorGain4(int motorGain4) {
		this.motorGain4 = motorGain4;
	}

	public int getMotorGain5() {
		return motorGain5;
	}

	public void setMotorGain5(int motorGain5) {
		this.motorGain5 = motorGain5;
	}

	public int getMotorGain6() {
		return motorGain6;
	}

	public void setMotorGain6(int motorGain6) {
		this.motorGain6 = motorGain6;
	}

	public int getAccelRaizeRate() {
		return accelRaizeRate;
	}

	public void setAccelRaizeRate(int accelRaizeRate) {
		this.accelRaizeRate = accelRaizeRate;
	}

	public int getMotorAccHi() {
		return this.motorAccHi;
	}

	public void setMotorAccHi(int value) {
		this.motorAccHi = value;
	}

	public int getMotorAccMiddle() {
		return this.motorAccMiddle;
	}

	public void setMotorAccMiddle(int value) {
		this.motorAccMiddle = value;
	}

	public int getMotorAccLow() {
		return this.motorAccLow;
	}

	public void setMotorAccLow(int value) {
		this.motorAccLow = value;
	}

	public byte[] getSetPostion() {
		// Returns a one-element array holding only the lowest nibble, so higher bits are dropped:
		// a stored 26 (0x1A) is returned as 10 (0xA).
		byte[] retVal = new byte[1];
		retVal[0] = (byte) (this.setPosition & 0xF);
		return retVal;
	}

	public void setSetPosition(int setPosition) {
		this.setPosition = setPosition;
	}

	/*
	 * Helper Function
	 */
	/**
	 * エンジンパルス値をエンジンRPMに変換
	 */
	@SuppressLint("FloatMath")
	public int calEnginePRM(final int paluse, final float param) {
		// Multiplies as int, then divides as float and rounds down. The input comes from four
		// nibbles, so it is at most 65535, and times 100 it stays within int range. Example: 250
		// with param 2.0 gives 25000 / 2.0 = 12500. A zero input returns 0 without dividing.
		if (paluse != 0)
			return (int) Math.floor((paluse * 100) / param);
		else {
			return 0;
		}
	}

	/**
	 * エンジンRPMをエンジンパルス値に変換
	 */
	@SuppressLint("FloatMath")
	public int calEnginePaluse(final int prm, final float param) {
		// The inverse of calEnginePRM, divided as a float so the last two digits of prm count. For
		// example, 25000 with param 2.0 gives 250 * 2.0 = 500, and 2599 gives 25.99 * 2.0 = 51.98,
		// rounded down to 51.
		if (prm != 0)
			return (int) Math.floor(prm / 100f * param);
		else
			return 0;
	}

	/**
	 * 車速パルス値を車速km/hに変換
	 */
	@SuppressLint("FloatMath")
	public int calVehicleSpeed(final int paluse, final float param) {
		// The result falls as the input rises, because the pulse value is the divisor. Example:
		// 1000 with param 1.0 gives 11302.982 / 1000 = 11.30, rounded down to 11. Zero returns 0
		// instead of dividing by zero, which in float would give Infinity and cast to
		// Integer.MAX_VALUE.
		if (paluse != 0)
			return (int) Math.floor(VEHICLEPALUSE_CONSTANT / (paluse * param));
		else
			return 0;
	}

	/**
	 * 車速km/hを車速パルス値に変換
	 */
	@SuppressLint("FloatMath")
	public int calVehiclePaluse(final int speed, final float param) {
		// The same formula as calVehicleSpeed, because a reciprocal relation is its own inverse.
		// Rounding down makes the round trip lossy: speed 11 with param 1.0 gives 11302.982 / 11 =
		// 1027.5, so 1027, not the 1000 that produced 11.
		if (speed != 0)
			return (int) Math.floor(VEHICLEPALUSE_CONSTANT / (speed * param));
		else
			return 0;
	}

	/**
	 * RPM再算出
	 */
	public void resetEnginePRM(final float param) {
		// Recomputes the two derived RPM values from the stored raw pulses after the scale factor
		// changes. speedRPM and the RPM settings revB, revL and revH are not recalculated here.
		enginePRM = calEnginePRM(enginePalse, param);
		revXPRM = calEnginePRM(revX, param);
	}

	/**
	 * 読込エリア解析
	 */
	public void SetReadArea(byte[] src, float prmParam, float speedParam) {
		int stWork = 0;
		// Each value is rebuilt from four elements weighted 4096, 256, 16 and 1, so each element
		// is read as one hex digit. Example: {1, 2, 3, 4} gives 4096 + 512 + 48 + 4 = 4660
		// (0x1234). The block spans elements 0 to 47, so src needs at least 48 elements or the
		// array access throws.
		errorState = src[0] * 4096 + src[1] * 256 + src[2] * 16 + src[3];
		// Only the zero test is kept; the decoded value itself is discarded.
		positioned = (src[4] * 4096 + src[5] * 256 + src[6] * 16 + src[7]) == 0;
		nowPositionCode = src[8] * 4096 + src[9] * 256 + src[10] * 16 + src[11];
		targetPositionValue = src[12] * 4096 + src[13] * 256 + src[14] * 16
				+ src[15];
		nowPositionValue = src[16] * 4096 + src[17] * 256 + src[18] * 16
				+ src[19];
		speedPalse = src[20] * 4096 + src[21] * 256 + src[22] * 16 + src[23];
		// The km/h value is derived right after its raw pulse value, so the two stay consistent
		// for this read. The engine RPM below follows the same pattern with prmParam.
		speedRPM = calVehicleSpeed(speedPalse, speedParam);
		enginePalse = src[24] * 4096 + src[25] * 256 + src[26] * 16 + src[27];
		enginePRM = calEnginePRM(enginePalse, prmParam);
		sposAdjust = src[28] * 4096 + src[29] * 256 + src[30] * 16 + src[31];
		// A packed status word. Only its low eight bits are examined, one switch flag per bit,
		// from bit 0 (0x0001) up to bit 7 (0x0080). Example: a word of 0x0005 sets isACC and
		// isBreakSW and clears the other six flags.
		stWork = src[32] * 4096 + src[33] * 256 + src[34] * 16 + src[35];
		isACC = (stWork & 0x0001) != 0;
		isAccelSW = (stWork & 0x0002) != 0;
		isBreakSW = (stWork & 0x0004) != 0;
		isClutchSW = (stWork & 0x0008) != 0;
		isStartSW = (stWork & 0x0010) != 0;
		isSideSW = (stWork & 0x0020) != 0;
		isSlopeSW = (stWork & 0x0040) != 0;
		isNeutralSw = (stWork & 0x0080) != 0;
		ctrlMode = src[36] * 4096 + src[37] * 256 + src[38] * 16 + src[39];
		revX = src[40] * 4096 + src[41] * 256 + src[42] * 16 + src[43];
		// Uses prmParam like enginePRM, so resetEnginePRM can later recompute both from the same
		// raw values.
		revXPRM = calEnginePRM(revX, prmParam);
		nowGainValue = src[44] * 4096 + src[45] * 256 + src[46] * 16 + src[47];
	}

	/**
	 * 設定エリア解析
	 */
	public void SetWriteArea(byte[] src, float prmParam, float speedParam) {
		// Decodes elements 0 to 91 in the same four-nibble form as SetReadArea; src needs at least
		// 92 elements. The order of slots here must match GetWriteArea exactly, or a
		// read-modify-write cycle would shift values into the wrong settings.
		s1pos = src[0] * 4096 + src[1] * 256 + src[2] * 16 + src[3];
		s2pos = src[4] * 4096 + src[5] * 256 + src[6] * 16 + src[7];
		s3pos = src[8] * 4096 + src[9] * 256 + src[10] * 16 + src[11];
		s4pos = src[12] * 4096 + src[13] * 256 + src[14] * 16 + src[15];
		s5pos = src[16] * 4096 + src[17] * 256 + src[18] * 16 + src[19];
		s6pos = src[20] * 4096 + src[21] * 256 + src[22] * 16 + src[23];
		int rev0paluse = src[24] * 4096 + src[25] * 256 + src[26] * 16
				+ src[27];
		// rev0 is held in km/h, not as the decoded pulse value, so GetWriteArea must turn it back
		// into a pulse value with calVehiclePaluse.
		rev0 = calVehicleSpeed(rev0paluse, speedParam);
		int revBpaluse = src[28] * 4096 + src[29] * 256 + src[30] * 16
				+ src[31];
		// The B/L/H values are stored as RPM, not as pulses. GetWriteArea converts them back with
		// calEnginePaluse.
		revB = calEnginePRM(revBpaluse, prmParam);
		int revLpaluse = src[32] * 4096 + src[33] * 256 + src[34] * 16
				+ src[35];
		revL = calEnginePRM(revLpaluse, prmParam);
		int revHpaluse = src[36] * 4096 + src[37] * 256 + src[38] * 16
				+ src[39];
		revH = calEnginePRM(revHpaluse, prmParam);
		motorSpeedPress = src[40] * 4096 + src[41] * 256 + src[42] * 16
				+ src[43];
		motorSpeedRelese = src[44] * 4096 + src[45] * 256 + src[46] * 16
				+ src[47];
		motorDeadZone = src[48] * 4096 + src[49] * 256 + src[50] * 16
				+ src[51];
		motorGain1 = src[52] * 4096 + src[53] * 256 + src[54] * 16 + src[55];
		motorGain2 = src[56] * 4096 + src[57] * 256 + src[58] * 16 + src[59];
		motorGain3 = src[60] * 4096 + src[61] * 256 + src[62] * 16 + src[63];
		motorGain4 = src[64] * 4096 + src[65] * 256 + src[66] * 16 + src[67];
		motorGain5 = src[68] * 4096 + src[69] * 256 + src[70] * 16 + src[71];
		motorGain6 = src[72] * 4096 + src[73] * 256 + src[74] * 16 + src[75];
		accelRaizeRate = src[76] * 4096 + src[77] * 256 + src[78] * 16
				+ src[79];
		int refVehicleSpeedpaluse = src[80] * 4096 + src[81] * 256 + src[82]
				* 16 + src[83];
		// Like rev0, this is held in km/h and turned back into a pulse value by GetWriteArea.
		refVehicleSpeed = calVehicleSpeed(refVehicleSpeedpaluse, speedParam);
		// The last two slots, at offsets 84 and 88, end the 92-element layout that GetWriteArea's
		// array size matches.
		motorAccMiddle = src[84] * 4096 + src[85] * 256 + src[86] * 16
				+ src[87];
		motorAccLow = src[88] * 4096 + src[89] * 256 + src[90] * 16 + src[91];
	}

	/**
	 * 設定エリア書き出し
	 */
	public byte[] GetWriteArea(float prmParam, float speedParam) {
		// 0x5C is 92 elements, the same span SetWriteArea decodes.
		byte[] retVal = new byte[0x5C];
		// Each value is split into four nibbles by masking and dividing by the matching power of
		// 16, so each element holds 0 to 15. Bits above 0xFFFF are dropped. Example: 4660 (0x1234)
		// gives 1, 2, 3, 4, which SetWriteArea decodes back to 4660.
		retVal[0] = (byte) ((s1pos & 0xF000) / 4096);
		retVal[1] = (byte) ((s1pos & 0x0F00) / 256);
		retVal[2] = (byte) ((s1pos & 0x00F0) / 16);
		retVal[3] = (byte) (s1pos & 0x000F);
		retVal[4] = (byte) ((s2pos & 0xF000) / 4096);
		retVal[5] = (byte) ((s2pos & 0x0F00) / 256);
		retVal[6] = (byte) ((s2pos & 0x00F0) / 16);
		retVal[7] = (byte) (s2pos & 0x000F);
		retVal[8] = (byte) ((s3pos & 0xF000) / 4096);
		retVal[9] = (byte) ((s3pos & 0x0F00) / 256);
		retVal[10] = (byte) ((s3pos & 0x00F0) / 16);
		retVal[11] = (byte) (s3pos & 0x000F);
		retVal[12] = (byte) ((s4pos & 0xF000) / 4096);
		retVal[13] = (byte) ((s4pos & 0x0F00) / 256);
		retVal[14] = (byte) ((s4pos & 0x00F0) / 16);
		retVal[15] = (byte) (s4pos & 0x000F);
		retVal[16] = (byte) ((s5pos & 0xF000) / 4096);
		retVal[17] = (byte) ((s5pos & 0x0F00) / 256);
		retVal[18] = (byte) ((s5pos & 0x00F0) / 16);
		retVal[19] = (byte) (s5pos & 0x000F);
		retVal[20] = (byte) ((s6pos & 0xF000) / 4096);
		retVal[21] = (byte) ((s6pos & 0x0F00) / 256);
		retVal[22] = (byte) ((s6pos & 0x00F0) / 16);
		retVal[23] = (byte) (s6pos & 0x000F);
		// Converting km/h back to a pulse value is not exact. A pulse value of 1000 read with
		// speedParam 1.0 becomes 11 km/h, and is written back here as 1027.
		int rev0paluse = calVehiclePaluse(rev0, speedParam);
		retVal[24] = (byte) ((rev0paluse & 0xF000) / 4096);
		retVal[25] = (byte) ((rev0paluse & 0x0F00) / 256);
		retVal[26] = (byte) ((rev0paluse & 0x00F0) / 16);
		retVal[27] = (byte) (rev0paluse & 0x000F);
		// For whole pulse values the engine round trip is exact. Example: 500 read with prmParam
		// 2.0 becomes 25000 RPM, and calEnginePaluse gives 250 * 2.0 = 500. An RPM set directly by
		// the caller is rounded down to the nearest whole pulse value.
		int revBpaluse = calEnginePaluse(revB, prmParam);
		retVal[28] = (byte) ((revBpaluse & 0xF000) / 4096);
		retVal[29] = (byte) ((revBpaluse & 0x0F00) / 256);
		retVal[30] = (byte) ((revBpaluse & 0x00F0) / 16);
		retVal[31] = (byte) (revBpaluse & 0x000F);
		int revLpaluse = calEnginePaluse(revL, prmParam);
		retVal[32] = (byte) ((revLpaluse & 0xF000) / 4096);
		retVal[33] = (byte) ((revLpaluse & 0x0F00) / 256);
		retVal[34] = (byte) ((revLpaluse & 0x00F0) / 16);
		retVal[35] = (byte) (revLpaluse & 0x000F);
		int revHpaluse = calEnginePaluse(revH, prmParam);
		retVal[36] = (byte) ((revHpaluse & 0xF000) / 4096);
		retVal[37] = (byte) ((revHpaluse & 0x0F00) / 256);
		retVal[38] = (byte) ((revHpaluse & 0x00F0) / 16);
		retVal[39] = (byte) (revHpaluse & 0x000F);
		retVal[40] = (byte) ((motorSpeedPress & 0xF000) / 4096);
		retVal[41] = (byte) ((motorSpeedPress & 0x0F00) / 256);
		retVal[42] = (byte) ((motorSpeedPress & 0x00F0) / 16);
		retVal[43] = (byte) (motorSpeedPress & 0x000F);
		retVal[44] = (byte) ((motorSpeedRelese & 0xF000) / 4096);
		retVal[45] = (byte) ((motorSpeedRelese & 0x0F00) / 256);
		retVal[46] = (byte) ((motorSpeedRelese & 0x00F0) / 16);
		retVal[47] = (byte) (motorSpeedRelese & 0x000F);
		retVal[48] = (byte) ((motorDeadZone & 0xF000) / 4096);
		retVal[49] = (byte) ((motorDeadZone & 0x0F00) / 256);
		retVal[50] = (byte) ((motorDeadZone & 0x00F0) / 16);
		retVal[51] = (byte) (motorDeadZone & 0x000F);
		retVal[52] = (byte) ((motorGain1 & 0xF000) / 4096);
		retVal[53] = (byte) ((motorGain1 & 0x0F00) / 256);
		retVal[54] = (byte) ((motorGain1 & 0x00F0) / 16);
		retVal[55] = (byte) (motorGain1 & 0x000F);
		retVal[56] = (byte) ((motorGain2 & 0xF000) / 4096);
		retVal[57] = (byte) ((motorGain2 & 0x0F00) / 256);
		retVal[58] = (byte) ((motorGain2 & 0x00F0) / 16);
		retVal[59] = (byte) (motorGain2 & 0x000F);
		retVal[60] = (byte) ((motorGain3 & 0xF000) / 4096);
		retVal[61] = (byte) ((motorGain3 & 0x0F00) / 256);
		retVal[62] = (byte) ((motorGain3 & 0x00F0) / 16);
		retVal[63] = (byte) (motorGain3 & 0x000F);
		retVal[64] = (byte) ((motorGain4 & 0xF000) / 4096);
		retVal[65] = (byte) ((motorGain4 & 0x0F00) / 256);
		retVal[66] = (byte) ((motorGain4 & 0x00F0) / 16);
		retVal[67] = (byte) (motorGain4 & 0x000F);
		retVal[68] = (byte) ((motorGain5 & 0xF000) / 4096);
		retVal[69] = (byte) ((motorGain5 & 0x0F00) / 256);
		retVal[70] = (byte) ((motorGain5 & 0x00F0) / 16);
		retVal[71] = (byte) (motorGain5 & 0x000F);
		retVal[72] = (byte) ((motorGain6 & 0xF000) / 4096);
		retVal[73] = (byte) ((motorGain6 & 0x0F00) / 256);
		retVal[74] = (byte) ((motorGain6 & 0x00F0) / 16);
		retVal[75] = (byte) (motorGain6 & 0x000F);
		retVal[76] = (byte) ((accelRaizeRate & 0xF000) / 4096);
		retVal[77] = (byte) ((accelRaizeRate & 0x0F00) / 256);
		retVal[78] = (byte) ((accelRaizeRate & 0x00F0) / 16);
		retVal[79] = (byte) (accelRaizeRate & 0x000F);
		// Goes through the same lossy reciprocal conversion as rev0, so this slot can differ from
		// the pulse value originally read even if refVehicleSpeed was never changed.
		int refVehicleSpeedpaluse = calVehiclePaluse(refVehicleSpeed,
				speedParam);
		retVal[80] = (byte) ((refVehicleSpeedpaluse & 0xF000) / 4096);
		retVal[81] = (byte) ((refVehicleSpeedpaluse & 0x0F00) / 256);
		retVal[82] = (byte) ((refVehicleSpeedpaluse & 0x00F0) / 16);
		retVal[83] = (byte) (refVehicleSpeedpaluse & 0x000F);

		retVal[84] = (byte) ((motorAccMiddle & 0xF000) / 4096);
		retVal[85] = (byte) ((motorAccMiddle & 0x0F00) / 256);
		retVal[86] = (byte) ((motorAccMiddle & 0x00F0) / 16);
		retVal[87] = (byte) (motorAccMiddle & 0x000F);

		retVal[88] = (byte) ((motorAccLow & 0xF000) / 4096);
		retVal[89] = (byte) ((motorAccLow & 0x0F00) / 256);
		retVal[90] = (byte) ((motorAccLow & 0x00F0) / 16);
		retVal[91] = (byte) (motorAccLow & 0x000F);

		// The caller owns the new array. Nothing here keeps a reference to it.
		return retVal;
	}

	/**
	 * Copies every field except group and pattern, including the derived RPM and km/h values. The
	 * target therefore matches the source without rerunning any conversion. The derived values
	 * stay tied to whatever scale factors the source last used.
	 */
	public void GetValueFromACContext(final ACContext source) {
		errorState = source.errorState;
		positioned = source.positioned;
		nowPositionCode = source.nowPositionCode;
		targetPositionValue = source.targetPositionValue;
		nowPositionValue = source.nowPositionValue;
		speedPalse = source.speedPalse;
		speedRPM = source.speedRPM;
		enginePalse = source.enginePalse;
		enginePRM = source.enginePRM;
		sposAdjust = source.sposAdjust;
		ctrlMode = source.ctrlMode;
		nowGainValue = source.nowGainValue;
		revX = source.revX;
		revXPRM = source.revXPRM;
		engineRPM = source.engineRPM;
		isACC = source.isACC;
		isAccelSW = source.isAccelSW;
		isBreakSW = source.isBreakSW;
		isClutchSW = source.isClutchSW;
		isStartSW = source.isStartSW;
		isSideSW = source.isSideSW;
		isSlopeSW = source.isSlopeSW;
		isNeutralSw = source.isNeutralSw;
		s1pos = source.s1pos;
		s2pos = source.s2pos;
		s3pos = source.s3pos;
		s4pos = source.s4pos;
		s5pos = source.s5pos;
		s6pos = source.s6pos;
		rev0 = source.rev0;
		revB = source.revB;
		revL = source.revL;
		revH = source.revH;
		motorSpeedPress = source.motorSpeedPress;
		motorSpeedRelese = source.motorSpeedRelese;
		motorDeadZone = source.motorDeadZone;
		motorGain1 = source.motorGain1;
		motorGain2 = source.motorGain2;
		motorGain3 = source.motorGain3;
		motorGain4 = source.motorGain4;
		motorGain5 = source.motorGain5;
		motorGain6 = source.motorGain6;
		accelRaizeRate = source.accelRaizeRate;
		refVehicleSpeed = source.refVehicleSpeed;
		setPosition = source.setPosition;
		motorAccHi = source.motorAccHi;
		motorAccMiddle = source.motorAccMiddle;
		motorAccLow = source.motorAccLow;
	}
}

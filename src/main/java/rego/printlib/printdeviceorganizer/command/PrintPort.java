/*
 * Enciphers and deciphers 8-byte blocks as four 16-bit words mixed over 16 rounds with a 64-entry
 * key table, and builds a 13-byte code from the current time. K is static, so every constructor
 * call resets the table shared by all instances, and _Encipher and _Decipher both read it.
 * GetEncipherCodeV2 takes 8 time-derived bytes, enciphers them twice and appends the result to a
 * 5-byte fixed prefix, keeping the plain bytes in m_btCode.
 */
package rego.printlib.printdeviceorganizer.command;

public class PrintPort 
{
	public int rotlFixed16(int x, int y)
	{
		// Rotates the low 16 bits of x left by y, which must lie in 1 to 15; the result can carry
		// bits above bit 15, so callers mask it: rotlFixed16(0x8001, 1) gives 0x10003, masked to
		// 0x0003.
		return (((x) & 0xffff) << y) | (((x) & 0xffff) >> (16 - y));
	}

	public int rotrFixed16(int x, int y)
	{
		return (((x) & 0xffff) << (16 - y)) | (((x) & 0xffff) >> (y));	
	}
	
	public byte[] m_btCode;
	public static int[]	K;
	
	PrintPort()
	{
		K = new int[64];
		_InitUserKey();
		m_btCode = new byte[8];
	}

	/**
	 * 63 entries get one value and the last entry a different one; indices run 0 to 63, matching
	 * the 6-bit masks used for lookups.
	 */
	void _InitUserKey()
	{
		for(int i=0;i<63;i++)
			K[i] = 0x7a7a;

		K[63]=0xe27a;
	}
	
	void _Encipher(byte[] in,byte[] out)
	{
		int r0,r1,r2,r3;
		// Bytes pair up little-endian into four words: in[0] = 0x34 and in[1] = 0x12 give r0 =
		// 0x1234.
		r0=((in[1]&0x000000FF)<<8 )|(in[0]&0x000000FF);
		r1=((in[3]&0x000000FF)<<8 )|(in[2]&0x000000FF);
		r2=((in[5]&0x000000FF)<<8 )|(in[4]&0x000000FF);
		r3=((in[7]&0x000000FF)<<8 )|(in[6]&0x000000FF);

		for(int i=0;i<16;i++)
		{
			r0=(r0+((r1&~r3)+(r2&r3)+K[i*4 + 0]))&0xFFFF;
			r0=rotlFixed16(r0,1)&0xFFFF;
			r1=(r1+((r2&~r0)+(r3&r0)+K[i*4 + 1]))&0xFFFF;
			r1=rotlFixed16(r1,2)&0xFFFF;
			r2=(r2+((r3&~r1)+(r0&r1)+K[i*4 + 2]))&0xFFFF;
			r2=rotlFixed16(r2,3)&0xFFFF;
			r3=(r3+((r0&~r2)+(r1&r2)+K[i*4 + 3]))&0xFFFF;
			r3=rotlFixed16(r3,5)&0xFFFF;
			// After rounds 4 and 10, each word also adds the key entry chosen by the low 6 bits of
			// the word updated just before it.
			if(i==4||i==10)
			{
				r0=(r0+K[r3&0x3F])&0xFFFF;
				r1=(r1+K[r0&0x3F])&0xFFFF;
				r2=(r2+K[r1&0x3F])&0xFFFF;
				r3=(r3+K[r2&0x3F])&0xFFFF;
			}
		}

		out[0]=(byte)(r0&0x00FF);
		out[1]=(byte)((r0>>8)&0x00FF);
		out[2]=(byte)(r1&0x00FF);
		out[3]=(byte)((r1>>8)&0x00FF);
		out[4]=(byte)(r2&0x00FF);
		out[5]=(byte)((r2>>8)&0x00FF);
		out[6]=(byte)(r3&0x00FF);
		out[7]=(byte)((r3>>8)&0x00FF);
	}

	void _Decipher(byte[] in,byte[] out)
	{
		int r0,r1,r2,r3;
		r0=((in[1]&0x000000FF)<<8 )|(in[0]&0x000000FF);
		r1=((in[3]&0x000000FF)<<8 )|(in[2]&0x000000FF);
		r2=((in[5]&0x000000FF)<<8 )|(in[4]&0x000000FF);
		r3=((in[7]&0x000000FF)<<8 )|(in[6]&0x000000FF);
		for(int i=15;i>=0;i--)
		{
			// Reverses the encipher steps in the opposite order: for the same rounds the extra
			// mixing step is undone first, and each word is rotated right before its round
			// addition is subtracted.
			if(i==4 || i==10)
			{
				r3=(r3-K[r2&0x3F])&0xFFFF;
				r2=(r2-K[r1&0x3F])&0xFFFF;
				r1=(r1-K[r0&0x3F])&0xFFFF;
				r0=(r0-K[r3&0x3F])&0xFFFF;
			}
				
			r3=rotrFixed16(r3,5)&0xFFFF;
			r3=(r3-((r0&~r2)+(r1&r2)+K[i*4+3]))&0xFFFF;		
				
			r2=rotrFixed16(r2,3)&0xFFFF;
			r2=(r2-((r3&~r1)+(r0&r1)+K[i*4+2]))&0xFFFF;
					
			r1=rotrFixed16(r1,2)&0xFFFF;
			r1=(r1-((r2&~r0)+(r3&r0)+K[i*4 + 1]))&0xFFFF;
					
			r0=rotrFixed16(r0,1)&0xFFFF;
			r0=(r0-((r1&~r3)+(r2&r3)+K[i*4 + 0]))&0xFFFF;
		}

		out[0]=(byte)(r0&0x00FF);
		out[1]=(byte)((r0>>8)&0x00FF);
		out[2]=(byte)(r1&0x00FF);
		out[3]=(byte)((r1>>8)&0x00FF);
		out[4]=(byte)(r2&0x00FF);
		out[5]=(byte)((r2>>8)&0x00FF);
		out[6]=(byte)(r3&0x00FF);
		out[7]=(byte)((r3>>8)&0x00FF);
	}
	
	void _Decipher1(byte[] in,byte[] out) 
	{
		String key = "rego_wlp";
		int kLen = key.length();
		byte[] kBts = key.getBytes();

		// out needs at least in.length bytes; the 8 key bytes repeat, so in[8] uses the same key
		// byte as in[0].
		for (int i = 0; i < in.length; i++)
			out[i] = (byte)(in[i] ^ kBts[(i % kLen)]);
	}
	
	public byte[] GetEncipherCodeV1()
	{
		return null;
	}
	
	public byte[] GetEncipherCodeV2()
	{
		byte[] btCmd = new byte[13];
		
		btCmd[0] = 31;
		btCmd[1] = 12;
		btCmd[2] = 29;
		btCmd[3] = 47;
		btCmd[4] = 62;
		
		byte[] btCode = new byte[8];
		long  skyid = System.currentTimeMillis();
		
		// Only the low 32 bits of the millisecond clock are used, big-endian, and the same 4 bytes
		// fill both halves of the block.
		btCode[0]=(byte)((skyid >> 24)&0xffL);
		btCode[1]=(byte)((skyid >> 16)&0xffL);
		btCode[2]=(byte)((skyid >> 8)&0xffL);
		btCode[3]=(byte)(skyid&0xffL);

		btCode[4]=(byte)((skyid >> 24)&0xffL);
		btCode[5]=(byte)((skyid >> 16)&0xffL);
		btCode[6]=(byte)((skyid >> 8)&0xffL);
		btCode[7]=(byte)(skyid&0xffL);

		byte[] btCode1 = new byte[8];
		this._Encipher(btCode, btCode1);
		byte[] btCode2 = new byte[8];
		this._Encipher(btCode1, btCode2);
		int i;
		for (i=0;i<8;i++)
		{
			btCmd[5+i] = btCode2[i];
			// m_btCode keeps the bytes from before enciphering, and only the twice-enciphered form
			// goes into the command.
			m_btCode[i] = btCode[i];
		}
		return btCmd;
	}
}

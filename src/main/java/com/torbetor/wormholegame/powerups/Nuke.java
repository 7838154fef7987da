/*
 * Defines the nuke pickup for PowerUp's shared code: its sheet texture, yellow arrow colour, type
 * and label. PowerUps maps this type to a flash and an enemy reset.
 */
package com.torbetor.wormholegame.powerups;

import android.os.Parcel;
import android.os.Parcelable;

import com.torbetor.wormholegame.basic.Colors;
import com.torbetor.wormholegame.graphics.Sheet;

public class Nuke extends PowerUp
{
	public static final Parcelable.Creator<Nuke> CREATOR = new Parcelable.Creator<Nuke>()
			{
				public Nuke createFromParcel(Parcel in)
				{
					return new Nuke(in);
				}
				
				public Nuke[] newArray(int size)
				{
					return new Nuke[size];
				}
			};
	
	public Nuke(float x, float y)
	{
		super(x, y);
	}
	
	protected int getTexture()
	{
		return Sheet.NUKE_ID;
	}
	
	public PowerUpType getType()
	{
		return PowerUpType.NUKE;
	}
	
	public float[] getColor()
	{
		return Colors.YELLOW;
	}

	protected String getMessage()
	{
		return "Nuke";
	}

	public Nuke(Parcel in)
	{
		super(in);
	}
}

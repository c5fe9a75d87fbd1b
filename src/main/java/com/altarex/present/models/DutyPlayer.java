/*
 * Holds a player's ID, name and type as three strings fixed at construction and read back through
 * getters; being Serializable, it can travel through Java object streams.
 */
package com.altarex.present.models;

import java.io.Serializable;

public class DutyPlayer implements Serializable {

    final String mPlayerID;
    final String mPlayerName;
    final String mPlayerType;

    /**
     * Constructor
     */
    public DutyPlayer(String playerID, String playerName, String playerType) {
        mPlayerID = playerID;
        mPlayerName = playerName;
        mPlayerType = playerType;
    }

    public String getPlayerID() {
        return mPlayerID;
    }

    public String getPlayerName() {
        return mPlayerName;
    }

    public String getPlayerType() {
        return mPlayerType;
    }
}

/*
 * Holds a name and ID fixed at construction; PlayerTrait.addPositions creates these and
 * PlayerTrait.getPositionNames calls getName by reflection.
 */
package com.altarex.present.models;

import java.io.Serializable;

public class Position implements Serializable {
    final String mName;
    final String mID;

    public Position(String name, String ID) {
        this.mName = name;
        this.mID = ID;
    }

    public String getName() {
        return this.mName;
    }

    public String getID() {
        return this.mID;
    }
}

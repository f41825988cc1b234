/*
 * Represents the app user as a stored data object with contact details, a birthday and a DeviceID.
 * It has child collections of stamps, cards, orders, coffees and coffee extras. checkUDID keeps
 * DeviceID in step with the device's current push key. When that key is known and differs from the
 * stored one, it saves the new key, writes the record and triggers a remote update.
 */
package com.melleren.coffee.data;

import com.codename1.io.Log;
import com.codename1.push.Push;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.cynodex.datamanagement.cypria.Cypria;
import org.cynodex.datamanagement.cypria.DataObject;
import org.cynodex.datamanagement.cypria.Field;

public class Member extends DataObject {
    
    private static final List<Field> db = Arrays.asList(new Field(String.class, "FirstName"), 
                                                        new Field(String.class, "Surname"),
                                                        new Field(String.class, "Email"),
                                                        new Field(String.class, "Phone"),
                                                        new Field(String.class, "DeviceID"),
                                                        new Field(Date.class, "Birthday")
                                                        );

    private static final List<Field> has_many = Arrays.asList(new Field(Stamp.class, "Stamps"),
                                                              new Field(Card.class, "Cards"),
                                                              new Field(CoffeeOrder.class, "Orders"),
                                                              new Field(Coffee.class, "Coffees"),
                                                              new Field(CoffeeExtra.class, "CoffeeExtras")
                                                              );
    
    public Member() {
        super(Member.class);
    }

    @Override
    protected List<Field> db() {
        return db;
    }

    @Override
    protected List<Field> hasMany() {
        return has_many;
    }

    @Override
    protected List<Field> hasOne() {
        return NONE;
    }

    @Override
    protected List<Field> manyMany() {
        return NONE;
    }

    @Override
    protected boolean remoteUpdate() {
        return true;
    }
    
    /**
     * A null push key only logs, so an unknown key never overwrites a stored one. A first key,
     * with DeviceID still null, counts as a change because devID.equals(null) is false.
     */
    public void checkUDID() {
        Log.p("STAR: Checking user UDID");
        String storedDevID = (String)getField("DeviceID");
        String devID = Push.getPushKey();
        if(devID == null) {
            Log.p("STAR: devID == null");
        }
        
        if(devID != null && !devID.equals(storedDevID)) {
            Log.p("STAR: updated DevID found:" + devID);
            setValue("DeviceID", devID);
            write();
            Cypria.getInstance().updateRemoteDatabase(false);
        }
    }
}

package com.zentaro.ipcviewer.common.model;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.zentaro.ipcviewer.common.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * One camera model of the device catalogue: how it is set up (SetupMode, SetupAccess), the base
 * name of its pictures, whether it lacks a pan/tilt head, its update channels and the group of the
 * device chooser it belongs to.
 */
public class DeviceModel implements Serializable {

    /**
     * All final. Serializable so a chosen model can be handed between screens.
     */
    private final String _name;
    private final String _group;
    private final int _mode;
    private final int _setupAccess;
    private final String _resourceFilename;
    private final int _missingControlHead;
    private final String _updateCodeSystem;
    private final String _updateCodeUserInterface;

    public DeviceModel(String name, String group, int mode, int setupAccess, String resourceFilename, int missingControlHead, String updateCodeSystem, String updateCodeUserInterface) {
        _name = name;
        _group = group;
        _mode = mode;
        _setupAccess = setupAccess;
        _resourceFilename = resourceFilename;
        _missingControlHead = missingControlHead;
        _updateCodeSystem = updateCodeSystem;
        _updateCodeUserInterface = updateCodeUserInterface;
    }

    public String getName() {
        return _name;
    }

    /** An entry of R.array.Branded_DeviceTypes. */
    public String getGroup() {
        return _group;
    }

    /** A SetupMode value. */
    public int getMode() {
        return _mode;
    }

    /** A SetupAccess value. */
    public int getSetupAccess() {
        return _setupAccess;
    }

    public String getResourceFilename() {
        return _resourceFilename;
    }

    public int getMissingControlHead() {
        return _missingControlHead;
    }

    public String getUpdateCodeSystem() {
        return _updateCodeSystem;
    }

    public String getUpdateCodeUserInterface() {
        return _updateCodeUserInterface;
    }

    /**
     * The whole device catalogue (res/xml/device_models.xml) in its order.
     */
    public static ArrayList<DeviceModel> loadAll(Context context) {
        // A null class means no filter.
        return load(context, null);
    }

    /**
     * The first model of the catalogue whose cloud class is the one a camera reports
     * (Camera.getMegraCloudClass()), or null when the catalogue has none.
     */
    public static DeviceModel findByMegraCloudClass(Context context, String megraCloudClass) {
        if (megraCloudClass == null)
            return null;
        // Each call parses the XML resource again; nothing is cached.
        ArrayList<DeviceModel> models = load(context, megraCloudClass);
        return models.isEmpty() ? null : models.get(0);
    }

    /**
     * Reads the <model> elements, only those of the given cloud class unless it is null. The
     * group is stored as an index into R.array.Branded_DeviceTypes, so it follows the language of
     * the array.
     */
    private static ArrayList<DeviceModel> load(Context context, String megraCloudClass) {
        ArrayList<DeviceModel> models = new ArrayList<>();
        String[] groups = context.getResources().getStringArray(R.array.Branded_DeviceTypes);
        XmlResourceParser parser = context.getResources().getXml(R.xml.device_models);
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // Only <model> start tags count; the root and any other elements are passed over.
                if (event != XmlPullParser.START_TAG || !parser.getName().equals("model"))
                    continue;
                // A model without the megraCloudClass attribute gives null here, so it never
                // matches.
                if (megraCloudClass != null && !megraCloudClass.equals(parser.getAttributeValue(null, "megraCloudClass")))
                    continue;

                // For example, group="2" stores groups[2]. Each model needs numeric group, mode,
                // setupAccess and missingControlHead attributes and a group index inside the
                // array. Otherwise a runtime exception leaves this method, since only parser and
                // I/O errors are caught.
                models.add(new DeviceModel(
                        parser.getAttributeValue(null, "name"),
                        groups[Integer.parseInt(parser.getAttributeValue(null, "group"))],
                        Integer.parseInt(parser.getAttributeValue(null, "mode")),
                        Integer.parseInt(parser.getAttributeValue(null, "setupAccess")),
                        parser.getAttributeValue(null, "resourceFilename"),
                        Integer.parseInt(parser.getAttributeValue(null, "missingControlHead")),
                        parser.getAttributeValue(null, "updateCodeSystem"),
                        parser.getAttributeValue(null, "updateCodeUserInterface")));
            }
        } catch (XmlPullParserException | IOException e) {
            // On a parser or read error the models read so far are returned.
            e.printStackTrace();
        } finally {
            // The parser is released also when parsing fails.
            parser.close();
        }
        return models;
    }
}

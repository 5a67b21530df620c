/*
 * Turns two place sources into augmented-reality points that share one renderer. Each OPA entry is
 * added first, then each Memory. A point gets a 3D location when its altitude is non-null and
 * non-zero, and a 2D location otherwise. OPA points pass null as the last SimplePoint argument;
 * memory points pass the Memory object itself.
 */
package com.quadazo.spanishpeaks.hereandhounds.model;

import com.quadazo.spanishpeaks.hereandhounds.augmentedreality.appunta.android.location.LocationFactory;
import com.quadazo.spanishpeaks.hereandhounds.augmentedreality.appunta.android.point.Point;
import com.quadazo.spanishpeaks.hereandhounds.augmentedreality.appunta.android.point.impl.SimplePoint;
import com.quadazo.spanishpeaks.hereandhounds.augmentedreality.appunta.android.point.renderer.PointRenderer;
import com.quadazo.spanishpeaks.model.Memory;
import com.quadazo.spanishpeaks.model.OPA;

import java.util.ArrayList;
import java.util.List;

public class PointsModel {

    public static List<Point> getPoints(PointRenderer pointRenderer, List<OPA> opaList, ArrayList<Memory> memories){
        List<Point> points = new ArrayList<>();
        // A null list fails here with NullPointerException, and an empty list adds nothing.
        if(opaList.size()>0){
            for (int i=0;i<opaList.size();i++){

                // A zero altitude counts as missing, so a place at altitude 0.0 gets the
                // two-argument location.
                if (opaList.get(i).getAltitude() != null && opaList.get(i).getAltitude().doubleValue() != 0)
                    points.add(new SimplePoint(opaList.get(i).id,LocationFactory.createLocation(opaList.get(i).latitude.doubleValue(), opaList.get(i).longitude.doubleValue(), opaList.get(i).getAltitude().doubleValue()),pointRenderer,opaList.get(i).name, null));
                else
                    points.add(new SimplePoint(opaList.get(i).id,LocationFactory.createLocation(opaList.get(i).latitude.doubleValue(), opaList.get(i).longitude.doubleValue()),pointRenderer,opaList.get(i).name, null));

            }

        }

        if(memories.size()>0){

            for(int i=0;i<memories.size();i++){
                // The memory id must be a decimal integer string: for example, "12" becomes point
                // id 12, but a non-numeric id throws NumberFormatException and aborts the whole
                // call.
                if (memories.get(i).getAltitude() != null && memories.get(i).getAltitude().doubleValue() != 0)
                    points.add(new SimplePoint(Integer.parseInt(memories.get(i).getId()),LocationFactory.createLocation(memories.get(i).getLat(), memories.get(i).getLng(), memories.get(i).getAltitude().doubleValue()),pointRenderer,memories.get(i).getTitle(), memories.get(i)));
                else
                    points.add(new SimplePoint(Integer.parseInt(memories.get(i).getId()),LocationFactory.createLocation(memories.get(i).getLat(), memories.get(i).getLng()),pointRenderer,memories.get(i).getTitle(), memories.get(i)));


            }
        }
            return points;
    }

}

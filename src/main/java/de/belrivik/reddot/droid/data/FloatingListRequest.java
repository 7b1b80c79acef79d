/*
 * Holds the request value for a floating list, which is a location or a date string as read by
 * DataRequest.getFloatingList. A LatLng is kept as a two-element Double array so the object can be
 * serialized, and it is rebuilt on read.
 */
package de.belrivik.reddot.droid.data;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

public class FloatingListRequest<T> implements Serializable {
	
	private T requestObject;
	
	@SuppressWarnings("unchecked")
	public T getRequestObject() {
		
		// Any Double[] is returned as a LatLng, even one the caller passed in directly.
		if(this.requestObject.getClass() == Double[].class) {
			
			Double[] doubles = (Double[]) this.requestObject;
			
			return (T) new LatLng(doubles[0], doubles[1]);
		}
		
		return this.requestObject;
	}

	@SuppressWarnings("unchecked")
	public FloatingListRequest(T requestObject) {
		
		// LatLng is stored as a Double array so the request stays serializable
		if(requestObject.getClass() == LatLng.class) {
			
			LatLng latLng = (LatLng) requestObject;
			
			this.requestObject = (T) new Double[] { latLng.latitude, latLng.longitude };
		}
		else {
			this.requestObject = requestObject;
		}
	}
}

/*
 * Reads a raw face-analysis event and turns its "faces" JSON array into typed, per-face holder
 * objects on demand. The constructor passes the raw string to the parent, then copies each
 * non-null entry of the parent's data "faces" array into a list of JSON objects, and every later
 * lookup uses an index into that list. Each per-section getter checks the index, looks in its own
 * SparseArray cache, and otherwise parses that face's sub-object once, logging and leaving Java
 * defaults for each missing key. getFace combines all section getters for one index, and getFaces
 * builds and keeps a single array over all indices.
 */
package com.galtefen.facelytics.events;

import android.annotation.SuppressLint;
import android.util.Log;
import android.util.SparseArray;

import com.galtefen.noyau.debug.KLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.opencv.core.Point;

/**
 * The holder types below are non-static inner classes, so they can only be created from inside an
 * instance of this event, as the getters do; callers receive them already filled.
 */
public class FacelyticsFaceEvent extends FacelyticsEvent {

	/**
	 * Filled by getPosition; any key missing from the JSON leaves its field at the Java default
	 * (false, 0, 0.0 or null). data_landmarks_value holds one row per landmark, with x in column 0
	 * and y in column 1.
	 */
	public class Position {
		public boolean landmarks_detected;
		public long timestamp;
		public int x;
		public int y;
		public int width;
		public int height;
		public double rotation;
		public double orientation_x;
		public double orientation_y;
		public double distance_ratio;
		public int data_landmarks_size;
		public double[][] data_landmarks_value;
		
		/**
		 * The landmark count and landmark array are not part of this text, so logs of a Position
		 * show only the box and orientation values.
		 */
		public String toString()
		{
			return	" landmarks_detected: "+	landmarks_detected +" "+
					"timestamp"+				": "+timestamp +" "+
					"x"+						": "+x +" "+
					"y"+						": "+y +" "+
					"width"+					": "+width +" "+
					"height"+					": "+height +" "+
					"rotation"+					": "+rotation +" "+
					"orientation_x"+			": "+orientation_x +" "+
					"orientation_y"+			": "+orientation_y +" "+
					"distance_ratio"+			": "+ distance_ratio;
		}
	}
	/**
	 * Filled by getEyes from the face's eyes sub-object; missing keys keep 0.0 or false.
	 */
	public class Eyes {
		public double left_dir;
		public double right_dir;
		public boolean left_wink;
		public boolean right_wink;
		
		public String toString()
		{
			return	" left_dir: "+	left_dir +" "+
					"right_dir"+ 	": "+right_dir +" "+
					"left_wink"+	": "+left_wink +" "+
					"right_wink"+	": "+ right_wink;
		}
	}
	/**
	 * Filled by getGender; the three counts are read from JSON, while current is not read but
	 * derived from the counts by getGender. The text output labels countTotal as "countTotale".
	 */
	public class Gender {
		public boolean actif;
		public long timestamp;
		public double countMale;
		public double countFemale;
		public double countTotal;
		public GenderType current;
		
		public String toString()
		{
			return	" actif: "+	actif +" "+
					"timestamp: "+ 	timestamp +" "+
					"countMale: "+	countMale +" "+
					"countFemale: "+ 	countFemale +" "+
					"countTotale: "+	countTotal +" "+
					"current: "+ 	current;
		}
	}
	/**
	 * Filled by getGlass; hasGlasses stays false when the key is absent.
	 */
	public class Glass {
		public boolean actif;
		public long timestamp;
		public boolean hasGlasses;
		
		public String toString()
		{
			return	" actif: "+	actif +" "+
					"timestamp: "+ 	timestamp +" "+
					"hasGlasses: "+	hasGlasses;
		}
	}
	/**
	 * Filled by getEmotion; current and average are null when the key is missing or its code
	 * matches no EmotionType.
	 */
	public class Emotion {
		public boolean actif;
		public long timestamp;
		public EmotionType current;
		public EmotionType average;
		
		public String toString()
		{
			return	" actif: "+	actif +" "+
					"timestamp: "+ 	timestamp +" "+
					"current: "+	current +" "+
					"average: "+ 	average;
		}
	}
	/**
	 * Filled by getAge; current and average are read as doubles, with no rounding.
	 */
	public class Age {
		public boolean actif;
		public long timestamp;
		public double current;
		public double average;
		
		public String toString()
		{
			return	" actif: "+	actif +" "+
					"timestamp: "+ 	timestamp +" "+
					"current: "+	current +" "+
					"average: "+ 	average;
		}
	}
	/**
	 * Filled by getMotion; displacement_vector is null unless the JSON has a displacement_vector
	 * object.
	 */
	public class Motion {
		public boolean actif;
		public long timestamp;
		public double screen_distance;
		public Point displacement_vector;
		
		public String toString()
		{
			return	" actif: "+	actif +" "+
					"timestamp: "+ 	timestamp +" "+
					"screen_distance: "+	screen_distance +" "+
					"displacement_vector: "+ 	displacement_vector;
		}
	}
	/**
	 * Filled by getExtract; the three path fields stay null when their keys are absent.
	 */
	public class Extract {
		public int capture_counter;
		public int capture_max;
		public String large_cropped_path;
		public String current_cropped_path;
		public String processed_cropped_path;
		public int code_crypt;
		
		public String toString()
		{
			return	" capture_counter: "+	capture_counter +" "+
					"capture_max"+ 	": "+capture_max +" "+
					"large_cropped_path"+	": "+large_cropped_path +" "+
					"current_cropped_path"+	": "+current_cropped_path +" "+
					"processed_cropped_path"+	": "+processed_cropped_path +" "+
					"code_crypt"+		": "+ code_crypt;
		}
	}

	/**
	 * Collects every section for one face, as built by getFace; id and any section are null when
	 * that face's JSON lacks the matching key.
	 */
	public class Face {
		public Integer id;
		public Extract extract;
		public Position position;
		public Eyes eyes;
		public Motion motion;
		public Gender gender;
		public Glass glass;
		public Emotion emotion;
		public Age age;
		
		/**
		 * Each section's own toString is placed inside brackets, and an absent section prints as
		 * null.
		 */
		public String toString()
		{
			return	"id: " + id + ", " + 
					"extract" + ": [" + extract + "], " + 
					"position" + ": [" + position + "], " + 
					"eyes" + ": [" + eyes + "], " + 
					"motion" + ": [" + motion + "], " + 
					"gender" + ": [" + gender + "], " + 
					"glass" + ": [" + glass + "], " + 
					"emotion" + ": [" + emotion + "], " + 
					"age" + ": [" + age + "]";
		}

	}
	
    //TYPES
    /**
     * State for the detected gender
     */
    public enum GenderType {male, female, undetermined};

    /**
     * Type for the emotions that can be recognized
     */
    public enum EmotionType {
    	/**
    	 * Each constant carries the integer code expected in the emotion current and average JSON
    	 * values, so codes 0 through 3 are the only ones that map.
    	 */
    	neutral(0), happy(1), sad(2), surprise(3);
        private int code;
        private EmotionType(int _code) { this.code = _code; }
        /**
         * Scans the constants in declaration order and returns the first whose code matches; for
         * example 2 gives sad, while an unknown code such as 7 returns null rather than throwing.
         */
        public static EmotionType parseFromCode(int _code)
        {
        	for (EmotionType e : EmotionType.values())
        	{
        		if (e.code == _code) return e;
        	}
        	return null;
        }
    };

	// PROPERTIES
    private static final String   PROP_FACES                                     = "faces";
    /**
     * Keys within each face object; several nested keys share short strings such as actif and
     * timestamp, which works because each is looked up only inside its own sub-object.
     */
    private static final String   PROP_ID                                       = "id";
    private static final String   PROP_EXTRACT                                   = "extract";
    private static final String   PROP_EXTRACT_CAPTURE_COUNTER                     = "capture_counter";
    private static final String   PROP_EXTRACT_CAPTURE_MAX                         = "capture_max";
    private static final String   PROP_EXTRACT_LARGE_CROPPED_PATH                  = "large_cropped_path";
    private static final String   PROP_EXTRACT_CURRENT_CROPPED_PATH                = "current_cropped_path";
    private static final String   PROP_EXTRACT_PROCESSED_CROPPED_PATH              = "processed_cropped_path";
    private static final String   PROP_EXTRACT_CODE_CRYPT                          = "code_crypt";
    private static final String   PROP_POSITION                                    = "position";
    private static final String   PROP_POSITION_LANDMARKS_DETECTED                 = "landmarks_detected";
    private static final String   PROP_POSITION_TIMESTAMP                          = "timestamp";
    private static final String   PROP_POSITION_X                                  = "x";
    private static final String   PROP_POSITION_Y                                  = "y";
    private static final String   PROP_POSITION_WIDTH                              = "width";
    private static final String   PROP_POSITION_HEIGHT                             = "height";
    private static final String   PROP_POSITION_ROTATION                           = "rotation";
    private static final String   PROP_POSITION_ORIENTATION_X                      = "orientation_x";
    private static final String   PROP_POSITION_ORIENTATION_Y                      = "orientation_y";
    private static final String   PROP_POSITION_DISTANCE_RATIO                    = "distance_ratio";
    private static final String   PROP_POSITION_DATA_LANDMARKS_SIZE                 = "data_landmarks_size";
    private static final String   PROP_POSITION_DATA_LANDMARKS_VALUE                = "data_landmarks_value";
    /**
     * Keys within each cell of the landmark array, one cell per landmark.
     */
    private static final String   PROP_POSITION_DATA_LANDMARKS_VALUE_X                = "x";
    private static final String   PROP_POSITION_DATA_LANDMARKS_VALUE_Y                = "y";
    private static final String   PROP_EYES                                      = "eyes";
    private static final String   PROP_EYES_LEFT_DIR                               = "left_dir";
    private static final String   PROP_EYES_RIGHT_DIR                              = "right_dir";
    private static final String   PROP_EYES_LEFT_WINK                              = "left_wink";
    private static final String   PROP_EYES_RIGHT_WINK                             = "right_wink";
    private static final String   PROP_GENDER                                    = "gender";
    private static final String   PROP_GENDER_ACTIF                                = "actif";
    private static final String   PROP_GENDER_TIMESTAMP                            = "timestamp";
    private static final String   PROP_GENDER_COUNT_MALE                           = "count_male";
    private static final String   PROP_GENDER_COUNT_FEMALE                         = "count_female";
    private static final String   PROP_GENDER_COUNT_TOTAL                          = "count_total";
    private static final String   PROP_GLASS                                     = "glass";
    private static final String   PROP_GLASS_ACTIF                                 = "actif";
    private static final String   PROP_GLASS_TIMESTAMP                             = "timestamp";
    private static final String   PROP_GLASS_HAS_GLASSES                           = "has_glasses";
    private static final String   PROP_EMOTION                                   = "emotion";
    private static final String   PROP_EMOTION_ACTIF                               = "actif";
    private static final String   PROP_EMOTION_TIMESTAMP                           = "timestamp";
    private static final String   PROP_EMOTION_CURRENT                             = "current";
    private static final String   PROP_EMOTION_AVERAGE                             = "average";
    private static final String   PROP_AGE                                       = "age";
    private static final String   PROP_AGE_ACTIF                                   = "actif";
    private static final String   PROP_AGE_TIMESTAMP                               = "timestamp";
    private static final String   PROP_AGE_CURRENT                                 = "current";
    private static final String   PROP_AGE_AVERAGE                                 = "average";
    private static final String   PROP_MOTION                                    = "motion";
    private static final String   PROP_MOTION_ACTIF                                = "actif";
    private static final String   PROP_MOTION_TIMESTAMP                            = "timestamp";
    private static final String   PROP_MOTION_SCREEN_DISTANCE                      = "screen_distance";
    private static final String   PROP_MOTION_DISPLACEMENT_VECTOR                  = "displacement_vector";
    /**
     * Keys within the displacement_vector sub-object of motion.
     */
    private static final String   PROP_MOTION_DISPLACEMENT_VECTOR_X                    = "x";
    private static final String   PROP_MOTION_DISPLACEMENT_VECTOR_Y                    = "y";

    //DATA TRANSIENTS
	private JSONArray facesArray;
    /**
     * Holds only the non-null entries of the raw array, in their original order, so indices used
     * by every getter refer to this list; for a raw array [A, null, B] the list is [A, B] and
     * index 1 is B.
     */
    protected List<JSONObject> faces = new ArrayList<JSONObject>();

	/**
	 * A JSONException can come from the parent constructor or from getJSONArray when "faces" is
	 * present but is not an array.
	 */
	public FacelyticsFaceEvent(String _rawEvent) throws JSONException 
	{
		super(_rawEvent);
    	
    	// isNull is true both for a missing key and for an explicit JSON null; in either case the
    	// list stays empty and every indexed getter returns null.
    	if(!data.isNull(PROP_FACES)) {
    		facesArray = data.getJSONArray(PROP_FACES);
        	for (int i=0;i<facesArray.length();i++) {
        		if(!facesArray.isNull(i)) {
        			// The cast throws ClassCastException if an entry is present but is not a JSON
        			// object, for example a number.
        			JSONObject obj = (JSONObject)facesArray.get(i);
        			if (obj!=null)
        				faces.add(obj);
        		} else {
        			// Null entries are skipped with only a warning, and that skip is what shifts
        			// later faces to lower indices.
        			if (KLog.IF()) Log.w("stdout", "No face at specified index");
        		}
        	}	
    	} else {
    		if (KLog.IF()) Log.w("stdout", "Prop not found: "+PROP_FACES);    			
    	}
    	
		// Reports the filtered count, which may be smaller than the raw array length.
		if (KLog.IF()) Log.w("stdout", "Faces available: "+faces.size());
	}

    // GETTER
	public int getFacesCount()
    {
        // Counts the filtered list, so this bound matches what faces.get can reach.
        return faces==null ? 0:faces.size();
    }

    private boolean validIndex(int _index)
    {
        // Valid indices run from 0 to count minus 1; with two faces, indices 0 and 1 pass while -1
        // or 2 make every getter return null without touching the list.
        return (_index>=0 && _index<getFacesCount());
    }

    /**
     * Caches each face's id by list index so the JSON is read at most once per face that has an
     * id; the lint warning preferring SparseArray-specific types is suppressed.
     */
    @SuppressLint("UseSparseArrays")
	private SparseArray<Integer> BUFFER_ID = new SparseArray<Integer>();
    /**
     * Returns null for an out-of-range index or when the face has no usable id; a missing id is
     * not cached, so the JSON check is repeated on each call.
     */
    public Integer getFaceId(int _index) throws JSONException 
    { 
    	if(!validIndex(_index)) return null;
    	
        Integer id = BUFFER_ID.get(_index);
        if(id==null && !faces.get(_index).isNull(PROP_ID))
        {
        	// getInt throws JSONException if the id is present but cannot be read as an int.
        	id = faces.get(_index).getInt(PROP_ID);
        	BUFFER_ID.put(_index, id);
        }
        return id;
    }

    
    // EXTRACT
    
	private SparseArray<Extract> BUFFER_EXTRACT = new SparseArray<Extract>();
    /**
     * Uses the same lookup order as the other section getters: index check, cache lookup, then a
     * single parse that is stored. When the extract key is missing, null is returned and nothing
     * is cached.
     */
    public Extract getExtract(int _index) throws JSONException 
    { 
    	if(!validIndex(_index)) return null;
    	
    	Extract extract = BUFFER_EXTRACT.get(_index);
    	if(extract==null && !faces.get(_index).isNull(PROP_EXTRACT))
    	{
    		extract = new Extract();
    		// Throws JSONException if extract is present but is not an object; in that case the
    		// cache stays empty for this index.
    		JSONObject obj = faces.get(_index).getJSONObject(PROP_EXTRACT);
            if(!obj.isNull(PROP_EXTRACT_CAPTURE_COUNTER)) extract.capture_counter  = obj.getInt(PROP_EXTRACT_CAPTURE_COUNTER); else if (KLog.IF()) Log.w("stdout", "Prop not found: "+PROP_EXTRACT_CAPTURE_COUNTER);
    		if(!obj.isNull(PROP_EXTRACT_CAPTURE_MAX))     extract.capture_max      = obj.getInt(PROP_EXTRACT_CAPTURE_MAX);     else if (KLog.IF()) Log.w("stdout", "Prop not found: "+PROP_EXTRACT_CAPTURE_MAX);
    		if(!obj.isNull(PROP_EXTRACT_LARGE_CROPPED_PATH)) extract.large_cropped_path   = obj.getString(PROP_EXTRACT_LARGE_CROPPED_PATH);   else if (KLog.IF()) Log.w("stdout", "Prop not found: "+PROP_EXTRACT_LARGE_CROPPED_PATH);
    		if(!obj.isNull(PROP_EXTRACT_CURRENT_CROPPED_PATH)) extract.current_cropped_path = obj.getString(PROP_EXTRACT_CURRENT_CROPPED_PATH); else if (KLog.IF()) Log.w("stdout", "Prop not found: "+PROP_EXTRACT_CURRENT_CROPPED_PATH);
            if(!obj.isNull(PROP_EXTRACT_PROCESSED_CROPPED_PATH)) extract.processed_cropped_path     = obj.getString(PROP_EXTRACT_PROCESSED_CROPPED_PATH);   else if (KLog.IF()) Log.w("stdout", "Prop not found: "+PROP_EXTRACT_PROCESSED_CROPPED_PATH);
            if(!obj.isNull(PROP_EXTRACT_CODE_CRYPT))      extract.code_crypt       = obj.getInt(PROP_EXTRACT_CODE_CRYPT);      else if (KLog.IF()) Log.w("stdout", "Prop not found: "+PROP_EXTRACT_CODE_CRYPT);
            // Stored only after every field has been read, so a throw partway through leaves no
            // half-filled Extract in the cache.
            BUFFER_EXTRACT.put(_index, extract);
    	}
        return extract;
    }
    
    // POSITION
    
	private SparseArray<Position> BUFFER_POSITION = new SparseArray<Position>();
    /**
     * Parses the position sub-object once per index, including the optional landmark list, and
     * caches the result.
     */
    public Position getPosition(int _index) throws JSONException 
    { 
    	if(!validIndex(_index)) return null;
    	
    	Position position = BUFFER_POSITION.get(_index);
    	if(position==null && !faces.get(_index).isNull(PROP_POSITION))
    	{
    		position = new Position();
    		JSONObject obj = faces.get(_index).getJSONObject(PROP_POSITION);
            if(!obj.isNull(PROP_POSITION_LANDMARKS_DETECTED))  position.landmarks_detected        = obj.getBoolean(PROP_POSITION_LANDMARKS_DETECTED);  else if (KLog.IF()) Log.w("stdout", "Prop not found: "+PROP_POSITION_LANDMARKS_DETECTED);
    		if(!obj.isNull(PROP_POSITION_TIMESTAMP))           position.timestamp                 = obj.getLong(PROP_POSITION_TIMESTAMP);            else if (KLog.IF()) Log.w("stdout", "Prop not found: "+PROP_POSITION_TIMESTAMP);
    		if(!obj.isNull(PROP_POSITION_X))                   position.x                         = obj.getInt(PROP_POSITION_X);                     else if (KLog.IF()) Log.w("stdout", "Prop not found: "+PROP_POSITION_X);
    		if(!obj.isNull(PROP_POSITION_Y))                   position.y                         = obj.getInt(PROP_POSITION_Y);                     else if (KLog.IF()) Log.w("stdout", "Prop not found: "+PROP_POSITION_Y);
    		if(!obj.isNull(PROP_POSITION_WIDTH))               position.width                     = obj.getInt(PROP_POSITION_WIDTH);                 else if (KLog.IF()) Log.w("stdout", "Prop not found: "+PROP_POSITION_WIDTH);
    		if(!obj.isNull(PROP_POSITION_HEIGHT))              position.height                    = obj.getInt(PROP_POSITION_HEIGHT);                else if (KLog.IF()) Log.w("stdout", "Prop not found: "+PROP_POSITION_HEIGHT);
    		if(!obj.isNull(PROP_POSITION_ROTATION))            position.rotation                  = obj.getDouble(PROP_POSITION_ROTATION);           else if (KLog.IF()) Log.w("stdout", "Prop not found: "+PROP_POSITION_ROTATION);
    		if(!obj.isNull(PROP_POSITION_ORIENTATION_X))       position.orientation_x             = obj.getDouble(PROP_POSITION_ORIENTATION_X);      else if (KLog.IF()) Log.w("stdout", "Prop not found: "+PROP_POSITION_ORIENTATION_X);
    		if(!obj.isNull(PROP_POSITION_ORIENTATION_Y))       position.orientation_y             = obj.getDouble(PROP_POSITION_ORIENTATION_Y);      else if (KLog.IF()) Log.w("stdout", "Prop not found: "+PROP_POSITION_ORIENTATION_Y);
    		if(!obj.isNull(PROP_POSITION_DISTANCE_RATIO))      position.distance_ratio            = obj.getDouble(PROP_POSITION_DISTANCE_RATIO);     else if (KLog.IF()) Log.w("stdout", "Prop not found: "+PROP_POSITION_DISTANCE_RATIO);
    		// Must be read before the landmark array because its value decides how many rows that
    		// array gets; when it is absent the size stays 0 and the array has no rows.
    		if(!obj.isNull(PROP_POSITION_DATA_LANDMARKS_SIZE)) position.data_landmarks_size       = obj.getInt(PROP_POSITION_DATA_LANDMARKS_SIZE);   else if (KLog.IF()) Log.w("stdout", "Prop not found: "+PROP_POSITION_DATA_LANDMARKS_SIZE);
    		if(!obj.isNull(PROP_POSITION_DATA_LANDMARKS_VALUE)) {
    			JSONArray array = obj.getJSONArray(PROP_POSITION_DATA_LANDMARKS_VALUE); 
    			// The rows are allocated from the declared size, not the JSON length. With size 68
    			// and a 67-cell array, 68 rows of zeros are kept and no coordinates are copied.
    			double[][] data = new double[position.data_landmarks_size][2];
    			// Copies only when the declared size equals the array length, so index c always
    			// fits inside data; an empty array also leaves only zero rows.
    			if(array.length()>0 && position.data_landmarks_size==array.length()) {
    				for (int c=0; c<array.length(); c++)
    				{
    					// Each landmark cell must be a JSON object; a missing x or y inside a cell
    					// leaves that coordinate at 0.0 without logging.
    					JSONObject cell = (JSONObject)array.get(c);
    					if(!cell.isNull(PROP_POSITION_DATA_LANDMARKS_VALUE_X)) data[c][0] = cell.getDouble(PROP_POSITION_DATA_LANDMARKS_VALUE_X);
    					if(!cell.isNull(PROP_POSITION_DATA_LANDMARKS_VALUE_Y)) data[c][1] = cell.getDouble(PROP_POSITION_DATA_LANDMARKS_VALUE_Y);
    				}
    			}
    			position.data_landmarks_value = data;
    		}else if (KLog.IF()) Log.w("stdout", "Prop not found: "+PROP_POSITION_DATA_LANDMARKS_VALUE);
            // Cached even when some fields were missing, so later calls return the same partly
            // defaulted object.
            BUFFER_POSITION.put(_index, position);
    	}
        return position;
    }
    
    
    
    // EYES
    
	private SparseArray<Eyes> BUFFER_EYES = new SparseArray<Eyes>();
    /**
     * Reads the two direction doubles and two wink flags once per index and caches them.
     */
    public Eyes getEyes(int _index) throws JSONException 
    { 
    	if(!validIndex(_index)) return null;

    	Eyes eyes = BUFFER_EYES.get(_index);
    	if(eyes==null && !faces.get(_index).isNull(PROP_EYES))
    	{
    		eyes = new Eyes();
    		JSONObject obj = faces.get(_index).getJSONObject(PROP_EYES);
            if(!obj.isNull(PROP_EYES_LEFT_DIR))  eyes.left_dir        = obj.getDouble(PROP_EYES_LEFT_DIR);  else if (KLog.IF()) Log.w("stdout", "Prop not found: "+PROP_EYES_LEFT_DIR);
            if(!obj.isNull(PROP_EYES_RIGHT_DIR))     eyes.right_dir   = obj.getDouble(PROP_EYES_RIGHT_DIR);     else if (KLog.IF()) Log.w("stdout", "Prop not found: "+PROP_EYES_RIGHT_DIR);
            if(!obj.isNull(PROP_EYES_LEFT_WINK))      eyes.left_wink     = obj.getBoolean(PROP_EYES_LEFT_WINK); else if (KLog.IF()) Log.w("stdout", "Prop not found: "+PROP_EYES_LEFT_WINK);
            if(!obj.isNull(PROP_EYES_RIGHT_WINK))    eyes.right_wink = obj.getBoolean(PROP_EYES_RIGHT_WINK);   else if (KLog.IF()) Log.w("stdout", "Prop not found: "+PROP_EYES_RIGHT_WINK);
            BUFFER_EYES.put(_index, eyes);
    	}
        return eyes;
    }
    
    
    // GENDER
    
	private SparseArray<Gender> BUFFER_GENDER = new SparseArray<Gender>();
    /**
     * Parses the gender counts once per index, then derives current from them before caching.
     */
    public Gender getGender(int _index) throws JSONException 
    { 
    	if(!validIndex(_index)) return null;

    	Gender gender = BUFFER_GENDER.get(_index);
    	if(gender==null && !faces.get(_index).isNull(PROP_GENDER))
    	{
    		gender = new Gender();
    		JSONObject obj = faces.get(_index).getJSONObject(PROP_GENDER);
            if(!obj.isNull(PROP_GENDER_ACTIF))  gender.actif        = obj.getBoolean(PROP_GENDER_ACTIF);  else if (KLog.IF()) Log.w("stdout", "Prop not found: "+PROP_GENDER_ACTIF);
    		if(!obj.isNull(PROP_GENDER_TIMESTAMP))     gender.timestamp   = obj.getLong(PROP_GENDER_TIMESTAMP);     else if (KLog.IF()) Log.w("stdout", "Prop not found: "+PROP_GENDER_TIMESTAMP);
    		if(!obj.isNull(PROP_GENDER_COUNT_MALE))      gender.countMale     = obj.getDouble(PROP_GENDER_COUNT_MALE); else if (KLog.IF()) Log.w("stdout", "Prop not found: "+PROP_GENDER_COUNT_MALE);
    		if(!obj.isNull(PROP_GENDER_COUNT_FEMALE))    gender.countFemale = obj.getDouble(PROP_GENDER_COUNT_FEMALE);   else if (KLog.IF()) Log.w("stdout", "Prop not found: "+PROP_GENDER_COUNT_FEMALE);
    		if(!obj.isNull(PROP_GENDER_COUNT_TOTAL))     gender.countTotal     = obj.getDouble(PROP_GENDER_COUNT_TOTAL);    else if (KLog.IF()) Log.w("stdout", "Prop not found: "+PROP_GENDER_COUNT_TOTAL);

    		// Both branches require a positive total, and the total is not compared with the sum
    		// of the other two counts. With male 3, female 1, total 4 the result is male; with
    		// equal counts or total 0 it is undetermined.
    		if (gender.countTotal>0 && gender.countMale>gender.countFemale)
                gender.current = GenderType.male;
            else if (gender.countTotal>0 && gender.countMale<gender.countFemale)
                gender.current = GenderType.female;
            else
                gender.current = GenderType.undetermined;

            BUFFER_GENDER.put(_index, gender);
    	}
        return gender;
    }
    
    
    // GLASS
    
	private SparseArray<Glass> BUFFER_GLASS = new SparseArray<Glass>();
    /**
     * Reads the active flag, timestamp and glasses flag once per index and caches them.
     */
    public Glass getGlass(int _index) throws JSONException 
    { 
    	if(!validIndex(_index)) return null;

    	Glass glass = BUFFER_GLASS.get(_index);
    	if(glass==null && !faces.get(_index).isNull(PROP_GLASS))
    	{
    		glass = new Glass();
    		
    		JSONObject obj = faces.get(_index).getJSONObject(PROP_GLASS);
            if(!obj.isNull(PROP_GLASS_ACTIF))  glass.actif        = obj.getBoolean(PROP_GLASS_ACTIF);  else if (KLog.IF()) Log.w("stdout", "Prop not found: "+PROP_GLASS_ACTIF);
    		if(!obj.isNull(PROP_GLASS_TIMESTAMP))     glass.timestamp   = obj.getLong(PROP_GLASS_TIMESTAMP);     else if (KLog.IF()) Log.w("stdout", "Prop not found: "+PROP_GLASS_TIMESTAMP);
    		if(!obj.isNull(PROP_GLASS_HAS_GLASSES)) glass.hasGlasses = obj.getBoolean(PROP_GLASS_HAS_GLASSES); else if (KLog.IF()) Log.w("stdout", "Prop not found: "+PROP_GLASS_HAS_GLASSES);

            BUFFER_GLASS.put(_index, glass);
    	}
        return glass;
    }
    
    
    // EMOTION
    
	private SparseArray<Emotion> BUFFER_EMOTION = new SparseArray<Emotion>();
    /**
     * Reads the emotion sub-object once per index and turns its integer codes into EmotionType
     * values.
     */
    public Emotion getEmotion(int _index) throws JSONException 
    { 
    	if(!validIndex(_index)) return null;

    	Emotion emotion = BUFFER_EMOTION.get(_index);
    	if(emotion==null && !faces.get(_index).isNull(PROP_EMOTION))
    	{
    		emotion = new Emotion();
    		JSONObject obj = faces.get(_index).getJSONObject(PROP_EMOTION);
            if(!obj.isNull(PROP_EMOTION_ACTIF))  emotion.actif        = obj.getBoolean(PROP_EMOTION_ACTIF);  else if (KLog.IF()) Log.w("stdout", "Prop not found: "+PROP_EMOTION_ACTIF);
    		if(!obj.isNull(PROP_EMOTION_TIMESTAMP))     emotion.timestamp   = obj.getLong(PROP_EMOTION_TIMESTAMP);     else if (KLog.IF()) Log.w("stdout", "Prop not found: "+PROP_EMOTION_TIMESTAMP);
    		// An integer that matches no constant, such as 5, sets current to null without any
    		// warning, unlike a missing key, which logs.
    		if(!obj.isNull(PROP_EMOTION_CURRENT))      emotion.current = EmotionType.parseFromCode(obj.getInt(PROP_EMOTION_CURRENT)); else if (KLog.IF()) Log.w("stdout", "Prop not found: "+PROP_EMOTION_CURRENT);
    		if(!obj.isNull(PROP_EMOTION_AVERAGE)) emotion.average = EmotionType.parseFromCode(obj.getInt(PROP_EMOTION_AVERAGE)); else if (KLog.IF()) Log.w("stdout", "Prop not found: "+PROP_EMOTION_AVERAGE);
            BUFFER_EMOTION.put(_index, emotion);
    	}
        return emotion;
    }
    
    
    // AGE
    
	private SparseArray<Age> BUFFER_AGE = new SparseArray<Age>();
    /**
     * Reads the age sub-object once per index; current and average keep any fractional part.
     */
    public Age getAge(int _index) throws JSONException 
    { 
    	if(!validIndex(_index)) return null;

    	Age age = BUFFER_AGE.get(_index);
    	if(age==null && !faces.get(_index).isNull(PROP_AGE))
    	{
    		age = new Age();
    		JSONObject obj = faces.get(_index).getJSONObject(PROP_AGE);
            if(!obj.isNull(PROP_AGE_ACTIF))  age.actif        = obj.getBoolean(PROP_AGE_ACTIF);  else if (KLog.IF()) Log.w("stdout", "Prop not found: "+PROP_AGE_ACTIF);
    		if(!obj.isNull(PROP_AGE_TIMESTAMP))     age.timestamp   = obj.getLong(PROP_AGE_TIMESTAMP);     else if (KLog.IF()) Log.w("stdout", "Prop not found: "+PROP_AGE_TIMESTAMP);
    		if(!obj.isNull(PROP_AGE_CURRENT))      age.current = obj.getDouble(PROP_AGE_CURRENT); else if (KLog.IF()) Log.w("stdout", "Prop not found: "+PROP_AGE_CURRENT);
    		if(!obj.isNull(PROP_AGE_AVERAGE)) age.average = obj.getDouble(PROP_AGE_AVERAGE); else if (KLog.IF()) Log.w("stdout", "Prop not found: "+PROP_AGE_AVERAGE);
            BUFFER_AGE.put(_index, age);
    	}
        return age;
    }
    
    
    // MOTION
    
	private SparseArray<Motion> BUFFER_MOTION = new SparseArray<Motion>();
    /**
     * Reads motion once per index, including the optional nested displacement vector as an OpenCV
     * Point.
     */
    public Motion getMotion(int _index) throws JSONException 
    { 
    	if(!validIndex(_index)) return null;

    	Motion motion = BUFFER_MOTION.get(_index);
    	if(motion==null && !faces.get(_index).isNull(PROP_MOTION))
    	{
    		motion = new Motion();
    		JSONObject obj = faces.get(_index).getJSONObject(PROP_MOTION);
            if(!obj.isNull(PROP_MOTION_ACTIF))  motion.actif        = obj.getBoolean(PROP_MOTION_ACTIF);  else if (KLog.IF()) Log.w("stdout", "Prop not found: "+PROP_MOTION_ACTIF);
    		if(!obj.isNull(PROP_MOTION_TIMESTAMP))     motion.timestamp   = obj.getLong(PROP_MOTION_TIMESTAMP);     else if (KLog.IF()) Log.w("stdout", "Prop not found: "+PROP_MOTION_TIMESTAMP);
            // A missing screen_distance leaves 0.0 and, unlike the other fields, writes no
            // warning.
            if(!obj.isNull(PROP_MOTION_SCREEN_DISTANCE)) motion.screen_distance = obj.getDouble(PROP_MOTION_SCREEN_DISTANCE);
            if(!obj.isNull(PROP_MOTION_DISPLACEMENT_VECTOR)) {
            	// The cast throws ClassCastException if displacement_vector is present but is not
            	// a JSON object.
            	JSONObject subObj = (JSONObject)obj.get(PROP_MOTION_DISPLACEMENT_VECTOR);
            	// The Point is created before its coordinates are read, so a missing x or y stays
            	// at the Point's default of 0.
            	motion.displacement_vector = new Point();
                if(!subObj.isNull(PROP_MOTION_DISPLACEMENT_VECTOR_X)) motion.displacement_vector.x = subObj.getDouble(PROP_MOTION_DISPLACEMENT_VECTOR_X); else if (KLog.IF()) Log.w("stdout", "Prop not found: "+PROP_MOTION_DISPLACEMENT_VECTOR_X);
                if(!subObj.isNull(PROP_MOTION_DISPLACEMENT_VECTOR_Y)) motion.displacement_vector.y = subObj.getDouble(PROP_MOTION_DISPLACEMENT_VECTOR_Y); else if (KLog.IF()) Log.w("stdout", "Prop not found: "+PROP_MOTION_DISPLACEMENT_VECTOR_Y);
            } else if (KLog.IF()) Log.w("stdout", "Prop not found: "+PROP_MOTION_DISPLACEMENT_VECTOR);
            BUFFER_MOTION.put(_index, motion);
    	}
        return motion;
    }
    
    // FACE
    private SparseArray<Face> BUFFER_FACE = new SparseArray<Face>();
    /**
     * Builds each Face once per index by calling every section getter, each of which has its own
     * cache, so the parts are the same instances the individual getters return. If any getter
     * throws, no Face is cached, but sections parsed earlier in the sequence stay in their own
     * caches.
     */
    public Face getFace(int _index) throws JSONException 
    { 
    	if(!validIndex(_index)) return null;
    	
    	Face face = BUFFER_FACE.get(_index);
    	if(face==null)
    	{
    		face = new Face();
    		face.id = getFaceId(_index);
    		face.extract = getExtract(_index);
    		face.eyes = getEyes(_index);
    		face.position = getPosition(_index);
    		face.motion = getMotion(_index);
    		face.gender = getGender(_index);
    		face.glass = getGlass(_index);
    		face.emotion = getEmotion(_index);
    		face.age = getAge(_index);
    		// Cached with whatever parts were null at build time; a later call does not retry
    		// missing sections.
    		BUFFER_FACE.put(_index, face);
    	}
        return face;
    }
    
    
    // FACEs
    
    private Face[] BUFFER_FACES = null;
    /**
     * Returns one shared array for the life of the event, so later callers see any changes made to
     * its elements.
     */
    public Face[] getFaces() throws JSONException 
    { 
    	// After the first successful call the array is never rebuilt, including when it is empty.
    	if (BUFFER_FACES!=null) return BUFFER_FACES;
    	// This local list hides the faces field of JSON objects; only getFace and getFacesCount
    	// read that field here.
    	List<Face> faces = new ArrayList<Face>();
    	for (int i=0; i<getFacesCount(); i++)
    	{
    		faces.add(getFace(i));
    	}
    	// With no faces this stores a zero-length array, which is non-null, so the early return
    	// above applies on later calls.
    	return BUFFER_FACES = faces.toArray(new Face[]{});
    }
}

/*
 * Holds one exhibitor entry of an exposition: its ids, company, stand number, a sort level, rubric
 * sets grouped by parent category, and a JSON string giving the stand's place on scheme plans. The
 * JSON is parsed again on each call, both by shouldAddToMap, which tests the main stand and any
 * extra islands against a scheme id, and by getSchemeId, which reads only the main stand's scheme
 * id. Parse errors are caught and printed, so those methods then return false or -1.
 */
package com.dranomex.cemat_russia.providers;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class Exhibitor {
	
	private Long mId;
	private long mCompanyId;
	private long mExpositionId;
	private String mSchemePos; // JSON с позицией стенда на схеме
	private Company mCompany;
	private String mSpaceNumber; //номер стенда
	
	/**
	 * Starts empty; setRubricators replaces the whole map with the caller's instance.
	 */
	private HashMap<Long, HashSet<Long>> mRubricators = new HashMap<Long, HashSet<Long>>(); // рубрикаторы: ID родительской категории -> набор ID

    private int mOrderLevel;

    public int getOrderLevel() {
        return mOrderLevel;
    }

    public void setOrderLevel(int orderLevel) {
        mOrderLevel = orderLevel;
    }

    /**
     * mId stays null here until setId is called.
     */
    public Exhibitor()
	{
		Clear(); // инициализация
	}

    public Exhibitor(long id, long companyId, long expositionId, String spaceNumber, String schemePos, int orderLevel)
	{
		mId = id;
		mCompanyId = companyId;
		mExpositionId = expositionId;
		mSpaceNumber = spaceNumber;
        mSchemePos = schemePos;
        mOrderLevel = orderLevel;
	}

	public void activate() {
    }

    public HashMap<Long, HashSet<Long>> getRubricators() {
    	return mRubricators;
    }
    
    public void setRubricators(HashMap<Long, HashSet<Long>> rubricators) { mRubricators = rubricators; }
    
    /**
     * Resets only the exposition and company ids to -1; the other fields keep their values.
     */
    public void Clear() {
		mExpositionId = -1;
        mCompanyId = -1;
	}
	
	public Company getCompany() {
		return mCompany;
	}
	
	public void setCompany(Company company) {
		mCompany = company;
	}

    /**
     * Проверяет, указан ли ID схемы schemeId в стенде экспонента или в его доп. островах.
     */
    public boolean shouldAddToMap(long schemeId) {
        // экспоннет добавляется на карту в том случае, если в его стенде указан ID выбранного pdf'a
        boolean shouldAdd = false;

        // Example: for {"scheme_id":"5","dop_island":[{"scheme_id":"7"}]} and schemeId 7, the main
        // id 5 does not match, so the island array is scanned and the method returns true. Islands
        // are checked only when the main scheme_id is present and not empty.
        try {
            if (!TextUtils.isEmpty(mSchemePos)) {
                JSONObject jsonScheme = new JSONObject(mSchemePos);
                if (jsonScheme.has("scheme_id") && !jsonScheme.isNull("scheme_id")) {
                    String curSchemeId = jsonScheme.getString("scheme_id");
                    if (!TextUtils.isEmpty(curSchemeId)) {
                        // A scheme_id that is not numeric throws NumberFormatException; the catch
                        // below then makes the method return false.
                        if (Integer.valueOf(curSchemeId) == schemeId) {
                            shouldAdd = true;
                        } else {
                            if (jsonScheme.has("dop_island") && !jsonScheme.isNull("dop_island")) {
                                Object island = jsonScheme.get("dop_island");
                                if (island instanceof JSONObject) {
                                    JSONObject jsonIsland = (JSONObject) island;
                                    // An island with no scheme_id throws JSONException, and the
                                    // method returns false.
                                    if (Integer.valueOf(jsonIsland.getString("scheme_id")) == schemeId) {
                                        shouldAdd = true;
                                    }
                                } else if (island instanceof JSONArray) {
                                    JSONArray jsonArrayIslands = (JSONArray) island;
                                    // An island entry that cannot be parsed before the matching
                                    // one ends the scan through the catch, and the method returns
                                    // false.
                                    for (int i = 0; i < jsonArrayIslands.length(); i++) {
                                        JSONObject jsonIsland = jsonArrayIslands.getJSONObject(i);
                                        if (Integer.valueOf(jsonIsland.getString("scheme_id")) == schemeId) {
                                            shouldAdd = true;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return shouldAdd;
    }
    
    /**
     * ID схемы из позиции стенда
     * @return ID схемы или -1, если он не указан
     */
    public long getSchemeId() {
    	// Islands are ignored; if scheme_id is null or not numeric, getLong throws and the method
    	// returns -1.
    	long schemeId = -1;
    	try {
	    	if (!TextUtils.isEmpty(mSchemePos)) {
	    		JSONObject jsonScheme = new JSONObject(mSchemePos);
	    		if (jsonScheme.has("scheme_id")) {
	    			schemeId = jsonScheme.getLong("scheme_id");
	    		}
	        }
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
    	return schemeId;
    }

	public String getSchemePos() {
		return mSchemePos;
	}
	
	public void setSchemePos(String schemePos) {
		mSchemePos = schemePos;
	}

	public Long getId() {
		return mId;
	}
	
	public void setId(Long id) {
		this.mId = id;
	}

	public long getCompanyId() {
		return mCompanyId;
	}

	public void setCompanyId(long companyId) {
		this.mCompanyId = companyId;
	}

	public long getExpositionId() {
		return mExpositionId;
	}

	public void setExpositionId(long expositionId) {
		this.mExpositionId = expositionId;
	}

	public String getSpaceNumber() {
		return mSpaceNumber;
	}

	public void setSpaceNumber(String spaceNumber) { this.mSpaceNumber = spaceNumber; }
}

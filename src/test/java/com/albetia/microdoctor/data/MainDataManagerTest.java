package com.albetia.microdoctor.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import com.albetia.microdoctor.AppTestBase;
import com.albetia.microdoctor.model.AdverListModel;
import com.albetia.microdoctor.model.CityListModel;
import com.albetia.utils.tools.GetPostUtils;
import com.albetia.utils.tools.ModelUtils;

import backend.Backend;

/** The data path: the app's managers through GetPostUtils to the server and back through ModelUtils. */
public class MainDataManagerTest extends AppTestBase {

    @Test
    public void cityListArrivesAsTheAppsCityModels() throws Exception {
        List<CityListModel> list = ModelUtils.getModelList("code", "result", CityListModel.class,
                MainDataManager.getCityList(), true);
        assertEquals(Backend.state().getJSONArray("cities").length(), list.size());
        CityListModel first = list.get(0);
        assertEquals("31", first.getCity_id());
        assertEquals("北京", first.getCity_name());
        assertEquals("BEIJING", first.getChinese_spell());
        assertEquals("010-65001031", first.getTelphone());
    }

    @Test
    public void advertsAreThoseOfTheCityAndModule() {
        List<AdverListModel> list = ModelUtils.getModelList("code", "result", AdverListModel.class,
                MainDataManager.getAdverList("31", 1), true);
        assertEquals(3, list.size());
        assertEquals("健康养生季", list.get(0).getAdvert_title());
        assertEquals("http://api.service.example/page/news1.html", list.get(0).getAdvert_content());
        assertTrue(ModelUtils.getModelList("code", "result", AdverListModel.class,
                MainDataManager.getAdverList("38", 1), true).isEmpty());
    }

    @Test
    public void aFailedRequestGivesNoModelAndCodeMinusOne() {
        String result = GetPostUtils.getDataByPostEnstry("http://api.booking.example/nosuchcall", new java.util.HashMap<String, String>(), 2);
        assertEquals(-1, JsonParse.getResponceCode(result));
        assertNull(ModelUtils.getModelList("code", "result", CityListModel.class, "", true));
    }
}

/*
 * Drives JsonMapper through small models that list their mappings from JSON keys to properties
 * with MappingFactory, and whose parseJson and populateJson pass themselves back to JsonMapper.
 * Part maps two required fields. Show extends that list with an optional field, a level-1 field, a
 * converted date, a single child, a child list, a child map, a string collection and a plain map.
 * Refusing's child factory yields null, and Troupe gathers its children in a set through an adder.
 * The tests check a full round trip, level filtering, the AppException codes for bad input, the
 * converters, and DateConverter under concurrent use.
 */
package com.json.mapping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.net.Uri;

import com.d.d.AppException;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

@RunWith(RobolectricTestRunner.class)
public class JsonMapperTest {

    /**
     * Both directions are delegated to JsonMapper, which reads getJsonMapping to find each key and
     * its property; the level variants only pass the level through.
     */
    public static class Part implements JsonModel {
        private long partId;
        private String title;

        public void populateJson(JSONObject json) throws AppException { JsonMapper.populateJson(this, json); }
        public void parseJson(JSONObject json) throws AppException { JsonMapper.parseJson(this, json); }
        public void populateJsonAtLevel(JSONObject json, int level) throws AppException { JsonMapper.populateJson(this, json, level); }
        public void parseJsonAtLevel(JSONObject json, int level) throws AppException { JsonMapper.parseJson(this, json, level); }

        /**
         * Builds a new list on each call, so a subclass can append to what super returns.
         * MappingFactory's checked AppException is rethrown unchecked because getJsonMapping
         * declares no exceptions.
         */
        public List<JsonMapping> getJsonMapping() {
            List<JsonMapping> list = new ArrayList<>();
            try {
                // The JSON key part_id differs from the property name partId, and its value is
                // read and written as a long.
                list.add(MappingFactory.createField(this, "part_id", "partId", long.class));
                list.add(MappingFactory.createField(this, "title", "title", String.class));
            } catch (AppException e) {
                throw new IllegalStateException(e);
            }
            return list;
        }

        public long getPartId() { return partId; }
        public void setPartId(long partId) { this.partId = partId; }
        public String getTitle() { return title; }
        public void setTitle(String title) { this.title = title; }
    }

    public static class Show extends Part {
        private String note;
        private int token;
        private Date day;
        private Part main;
        private List<Part> parts = new ArrayList<>();
        private Map<String, Object> partMap = new HashMap<>();
        private List<String> tags = new ArrayList<>();
        private Map<String, Object> extras = new HashMap<>();

        @Override
        public List<JsonMapping> getJsonMapping() {
            // Starts from Part's mappings, so part_id and title stay required for a Show as well.
            List<JsonMapping> list = super.getJsonMapping();
            try {
                // Being optional lets a missing note stay null without error, and a null note is
                // left out of the output. setLevel(1) keeps token out of the default output and
                // makes it the only field written at level 1.
                list.add(MappingFactory.createField(this, "note", "note", String.class).setOptional(true));
                list.add(MappingFactory.createField(this, "token", "token", int.class).setLevel(1));
                // The converter turns the date text into a Date on parse and back into the same
                // text on populate.
                list.add(MappingFactory.createField(this, "day", "day", Date.class).setConverter(DateConverter.getInstance()));
                // createChildList also handles a single child: main is built from one JSON object
                // and set through setMain.
                list.add(MappingFactory.createChildList(this, "main", "setMain", "getMain", Part.class));
                list.add(MappingFactory.createChildList(this, "parts", "setParts", "getParts", Part.class));
                // Only a getter is named, so parsing fills the map that the getter returns; this
                // is why partMap starts non-null. Object values become a Part and array values
                // become a List of Part, as the rest entry shows.
                list.add(MappingFactory.createChildMap(this, "part_map", "getPartMap", Part.class));
                // Every tag must be a string, so a number in the array fails the parse with -11.
                list.add(MappingFactory.createCollectionField(this, "tags", "getTags", String.class));
                list.add(MappingFactory.createMapField(this, "extras", "getExtras", Object.class));
            } catch (AppException e) {
                throw new IllegalStateException(e);
            }
            return list;
        }

        public String getNote() { return note; }
        public void setNote(String note) { this.note = note; }
        public int getToken() { return token; }
        public void setToken(int token) { this.token = token; }
        public Date getDay() { return day; }
        public void setDay(Date day) { this.day = day; }
        public Part getMain() { return main; }
        public void setMain(Part main) { this.main = main; }
        public List<Part> getParts() { return parts; }
        public void setParts(List<Part> parts) { this.parts = parts; }
        public Map<String, Object> getPartMap() { return partMap; }
        public List<String> getTags() { return tags; }
        public Map<String, Object> getExtras() { return extras; }
    }

    /** Its child factory makes no child. */
    public static class Refusing extends Part {
        /**
         * The child factory receives the parent and returns null, which makes parsing any element
         * of parts fail with -5.
         */
        @Override
        public List<JsonMapping> getJsonMapping() {
            List<JsonMapping> list = new ArrayList<>();
            try {
                list.add(MappingFactory.createChildListWithFactory(this, "parts", "setPart", "getParts", Part.class,
                        parent -> null));
            } catch (AppException e) {
                throw new IllegalStateException(e);
            }
            return list;
        }

        public List<Part> getParts() { return new ArrayList<>(); }
        public void setPart(Part part) { }
    }

    /** Keeps its parts in a set. */
    public static class Troupe extends Part {
        /**
         * LinkedHashSet keeps insertion order, and because Part does not override equals, two
         * members with different ids both stay. setMember adds one child for each parsed element.
         */
        private final Set<Part> members = new LinkedHashSet<>();

        @Override
        public List<JsonMapping> getJsonMapping() {
            List<JsonMapping> list = new ArrayList<>();
            try {
                list.add(MappingFactory.createChildList(this, "members", "setMember", "getMembers", Part.class));
            } catch (AppException e) {
                throw new IllegalStateException(e);
            }
            return list;
        }

        public Set<Part> getMembers() { return members; }
        public void setMember(Part part) { members.add(part); }
    }

    /**
     * Covers every mapping kind of Show except note and token, which are left absent so that the
     * optional and level rules can be observed.
     */
    private static final String SHOW = "{\"part_id\": 7, \"title\": \"Gala\", \"day\": \"2026-12-01\","
            + " \"main\": {\"part_id\": 1, \"title\": \"Opening\"},"
            + " \"parts\": [{\"part_id\": 2, \"title\": \"Solo\"}, {\"part_id\": 3, \"title\": \"Duet\"}],"
            + " \"part_map\": {\"first\": {\"part_id\": 4, \"title\": \"Four\"}, \"rest\": [{\"part_id\": 5, \"title\": \"Five\"}]},"
            + " \"tags\": [\"dance\", \"music\"], \"extras\": {\"stage\": \"A\"}}";

    /**
     * Returns the code of the AppException thrown by the parse. A parse that succeeds fails the
     * test, so the final return of 0 is never reached.
     */
    private static int code(JsonModel model, String json) throws Exception {
        try {
            model.parseJson(new JSONObject(json));
        } catch (AppException e) {
            return e.getCode();
        }
        fail("no error");
        return 0;
    }

    @Test
    public void parsesAModelAndWritesItBackAtEachLevel() throws Exception {
        Show show = new Show();
        show.parseJson(new JSONObject(SHOW));
        assertEquals(7, show.getPartId());
        assertNull(show.getNote());
        assertEquals("Opening", show.getMain().getTitle());
        assertEquals("Duet", show.getParts().get(1).getTitle());
        assertEquals("Four", ((Part) show.getPartMap().get("first")).getTitle());
        // The array under rest became a List of Part, hence the unchecked cast.
        assertEquals(5, ((List<Part>) show.getPartMap().get("rest")).get(0).getPartId());
        assertEquals("[dance, music]", show.getTags().toString());
        assertEquals("A", show.getExtras().get("stage"));

        // A default populate writes the level-0 mappings, with the date back in its text form;
        // note is absent because it is null, and token because it is level 1.
        JSONObject out = new JSONObject();
        show.populateJson(out);
        assertEquals("2026-12-01", out.getString("day"));
        assertEquals("Solo", out.getJSONArray("parts").getJSONObject(0).getString("title"));
        assertEquals(1, out.getJSONObject("main").getLong("part_id"));
        assertEquals("music", out.getJSONArray("tags").getString(1));
        assertEquals("A", out.getJSONObject("extras").getString("stage"));
        assertFalse(out.has("note"));
        assertFalse(out.has("token"));

        show.setToken(42);
        JSONObject request = new JSONObject();
        // Only token carries level 1, so the inherited part_id and title are left out and the
        // object holds a single key.
        show.populateJsonAtLevel(request, 1);
        assertEquals("{\"token\":42}", request.toString());

        Troupe troupe = new Troupe();
        // A set-backed child list round-trips: both members are parsed in through setMember and
        // written back out as a two-element array.
        troupe.parseJson(new JSONObject("{\"members\": [{\"part_id\": 2, \"title\": \"Solo\"}, {\"part_id\": 3, \"title\": \"Duet\"}]}"));
        JSONObject written = new JSONObject();
        troupe.populateJson(written);
        assertEquals(2, written.getJSONArray("members").length());
    }

    @Test
    public void dateConverterKeepsEachThreadsDate() throws Exception {
        // Four threads each convert their own distinct day string 2000 times, in both directions,
        // through the shared instance. Any thread getting back text other than its own would show
        // state leaking between threads.
        ExecutorService pool = Executors.newFixedThreadPool(4);
        List<Future<Boolean>> results = new ArrayList<>();
        for (int t = 1; t <= 4; t++) {
            String text = "2026-0" + t + "-1" + t;
            results.add(pool.submit(() -> {
                for (int i = 0; i < 2000; i++) {
                    Object day = DateConverter.getInstance().convertFromJson(text);
                    if (!text.equals(DateConverter.getInstance().convertToJson(day))) {
                        return false;
                    }
                }
                return true;
            }));
        }
        for (Future<Boolean> result : results) {
            assertTrue(result.get());
        }
        pool.shutdown();
    }

    @Test
    public void errorCodesForMissingRefusedAndMistypedValues() throws Exception {
        // The codes are -6 for a missing required key and -5 when the child factory makes no
        // child. -11 covers both a wrongly typed collection element and date text the converter
        // cannot read.
        assertEquals(-6, code(new Show(), "{\"title\": \"no id\"}"));
        assertEquals(-5, code(new Refusing(), "{\"parts\": [{\"part_id\": 1, \"title\": \"x\"}]}"));
        String mistyped = SHOW.replace("[\"dance\", \"music\"]", "[\"dance\", 3]");
        assertEquals(-11, code(new Show(), mistyped));
        assertEquals(-11, code(new Show(), SHOW.replace("2026-12-01", "first of December")));
    }

    @Test
    public void convertersGoBothWays() throws Exception {
        // Each converter must return its input unchanged after a round trip. DateTimeConverter
        // also accepts date-only text and then gives the same Date as DateConverter.
        Date day = (Date) DateConverter.getInstance().convertFromJson("2026-12-01");
        assertEquals("2026-12-01", DateConverter.getInstance().convertToJson(day));
        Date time = (Date) DateTimeConverter.getInstance().convertFromJson("2026-12-01 08:30:05");
        assertEquals("2026-12-01 08:30:05", DateTimeConverter.getInstance().convertToJson(time));
        assertEquals(day, DateTimeConverter.getInstance().convertFromJson("2026-12-01"));
        assertEquals("2026-12-01 08:30:05", DateTimeConverter.getInstance().convertToJson(time));
        // Calendar values travel as epoch milliseconds in a long. 86400000 is one day; it is read
        // here as day of month 2 and written back as the same long.
        Calendar calendar = (Calendar) CalendarConverter.getInstance().convertFromJson(86400000L);
        assertEquals(2, calendar.get(Calendar.DAY_OF_MONTH));
        assertEquals(86400000L, CalendarConverter.getInstance().convertToJson(calendar));
        // Uri values travel as their string form, and passing a non-Uri to convertToJson throws an
        // AppException with code -11.
        Uri uri = (Uri) UriConverter.getInstance().convertFromJson("https://www.sampleapp.example/a?b=c");
        assertEquals("c", uri.getQueryParameter("b"));
        assertEquals("https://www.sampleapp.example/a?b=c", UriConverter.getInstance().convertToJson(uri));
        try {
            UriConverter.getInstance().convertToJson(42);
            fail("no error");
        } catch (AppException e) {
            assertEquals(-11, e.getCode());
        }
    }
}

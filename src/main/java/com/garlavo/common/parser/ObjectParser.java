/*
 * Converts json or xml text into typed Java objects. The shared instance is built from a default
 * ParserConfig: the constructor copies the config's lists and then appends built-in type adapter
 * factories, the default field filter and the built-in instance creators. parse picks parseJson or
 * parseXml from the target class's marker interface. Each of these turns the string into a Reader2
 * tree and lets the first factory that returns an adapter read it from a root ParserNode. The
 * factory, filter and creator lists are given to the reflective factory and to TypeAdapterRegistry
 * before the built-ins are added.
 */
package com.garlavo.common.parser;

import com.garlavo.common.parser.adapter.TypeAdapter;
import com.garlavo.common.parser.creator.InstanceCreator;
import com.garlavo.common.parser.creator.standard.ListInstanceCreator;
import com.garlavo.common.parser.creator.standard.MapInstanceCreator;
import com.garlavo.common.parser.creator.standard.ObjectInstanceCreator;
import com.garlavo.common.parser.creator.standard.SetInstanceCreator;
import com.garlavo.common.parser.error.ParseException2;
import com.garlavo.common.parser.factory.ReflectiveTypeAdapterFactory;
import com.garlavo.common.parser.factory.TypeAdapterFactory;
import com.garlavo.common.parser.factory.TypeAdapterRegistry;
import com.garlavo.common.parser.filter.ParseFilter;
import com.garlavo.common.parser.filter.SkipFieldFilter;
import com.garlavo.common.parser.reader.Reader2;
import com.garlavo.common.parser.reader.impl.JsonReader;
import com.garlavo.common.parser.reader.impl.XmlReader;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ObjectParser {

    /**
     * Created on the first getLogger call, with the tag below as its name.
     */
    public static Logger Log;

    private static final String TAG = "NLCommonParser";

    /**
     * Static, so one SkipFieldFilter object is appended to every parser's filter list.
     */
    private static final ParseFilter defaultExclusionStrategy = new SkipFieldFilter();

    private final ReflectiveTypeAdapterFactory reflectiveFactory;

    private final List<TypeAdapterFactory> factories;

    private final List<ParseFilter> exclusionStrategies;

    private final List<InstanceCreator> instanceCreators;

    private final String dateFormatPattern;

    private final String dateFormatTimeZone;

    /**
     * Built when the class loads. Its constructor calls getLogger, so the logger also exists from
     * then on.
     */
    private static ObjectParser instance = new ObjectParser(new ParserConfig());;

    public static Logger getLogger(){
        if(Log == null){
            Log = LoggerFactory.getLogger(TAG);
        }

        return Log;
    }
    public static ObjectParser getInstance(){
        return instance;
    }
    /**
     * The config's lists are copied, so later changes to the config do not reach this parser.
     * Entries from the config come before the built-ins, and because getTypeAdapter takes the
     * first match, a config factory wins over a built-in one for the same type.
     */
    public ObjectParser(ObjectParser.ParserConfig config){
        getLogger().info("[V2.4.1]create parser instance -> config:{}", config);
        factories = new ArrayList<TypeAdapterFactory>(config.getTypeAdapterFactories());
        exclusionStrategies = new ArrayList<ParseFilter>(config.getExclusionStrategies());
        instanceCreators = new ArrayList<InstanceCreator>(config.getInstanceCreators());

        dateFormatPattern = config.dateFormatPattern;
        dateFormatTimeZone = config.dateFormatTimeZone;

        // Built with this parser's own list objects, which also back the TypeAdapterRegistry,
        // before registerBuiltInFactories appends the built-ins.
        reflectiveFactory = new ReflectiveTypeAdapterFactory(instanceCreators, factories, exclusionStrategies);

        // Protected and called from the constructor, so a subclass override runs before the
        // subclass's fields are assigned.
        registerBuiltInFactories();

    }

    /**
     * Registers the built-in type adapter factories, the reflective factory last,
     * the default exclusion strategy and the built-in instance creators.
     */
    protected void registerBuiltInFactories() {
        // The date pattern and time zone are handed to the registry here, for the date factory.
        TypeAdapterRegistry factoryHelper = new TypeAdapterRegistry(instanceCreators, factories, dateFormatPattern, dateFormatTimeZone);
        // Order matters: getTypeAdapter returns the first non-null adapter, so the specific
        // factories must come before the reflective factory, which is added last to handle the
        // remaining types.
        factories.add(factoryHelper.getByteFactory());
        factories.add(factoryHelper.getShortFactory());
        factories.add(factoryHelper.getIntegerFactory());
        factories.add(factoryHelper.getLongFactory());
        factories.add(factoryHelper.getFloatFactory());
        factories.add(factoryHelper.getDoubleFactory());
        factories.add(factoryHelper.getBooleanFactory());
        factories.add(factoryHelper.getCharacterFactory());
        factories.add(factoryHelper.getStringFactory());
        factories.add(factoryHelper.getDateFactory());
        factories.add(factoryHelper.getEnumFactory());
        factories.add(factoryHelper.getListFactory());
        factories.add(factoryHelper.getSetFactory());
        factories.add(factoryHelper.getMapFactory());
        factories.add(factoryHelper.getArrayFactory());
        factories.add(reflectiveFactory);

        // Appended after any filters from the config.
        exclusionStrategies.add(defaultExclusionStrategy);

        // Appended after any creators from the config.
        instanceCreators.add(new ListInstanceCreator());
        instanceCreators.add(new SetInstanceCreator());
        instanceCreators.add(new MapInstanceCreator());
        instanceCreators.add(new ObjectInstanceCreator());
    }

    /**
     * Parses the data into a Java object which implements {@code JsonObject}
     * or {@code XmlObject}.
     * @param clazz the object type of you want to parse to
     * @return new parsed object -> clazz
     * @throws com.garlavo.common.parser.error.ParseException2
     */
    @SuppressWarnings("unchecked")
    public <T extends DataParser.ParsableObject> T parse(String data, Class<T> clazz)
            throws ParseException2 {
        DataParser.ParsableObject parsedData;
        // The json check runs first, so a class that implements both JsonObject and XmlObject is
        // parsed as json.
        if (DataParser.JsonObject.class.isAssignableFrom(clazz)) {
            // Logs the full input text at info level.
            getLogger().info("parse json-> clazz:{}, data:{}", clazz, data);
            parsedData = parseJson(data, clazz);
        } else if (DataParser.XmlObject.class.isAssignableFrom(clazz)) {
            getLogger().info("parse xml-> clazz:{}, data:{}", clazz, data);
            parsedData = parseXml(data, clazz);
        } else {
            // A class with neither marker interface is rejected before any parsing happens.
            throw new ParseException2("An error occurs during parsing the type \"" + clazz +
                    "\",  this type MUST an implementer of interface \"IXMLObject or IJSONObject\".");
        }
        return (T) parsedData;
    }

    /**
     * Unlike parse, this does not require a marker interface; the only requirement is that some
     * factory yields an adapter for the class.
     */
    public <T> T parseJson(String data, Class<T> clazz) throws ParseException2 {
        TypeAdapter adapter = getTypeAdapter(clazz);
        if (adapter == null) {
            throw new ParseException2("An error occurs during parsing the type \"" + clazz +
                    "\",  can not find out the TypeAdapter for this type");
        }
        // The root node carries only the target type, with no key and no annotations.
        return (T) adapter.read(toJsonTree(data), new ParserNode(clazz));
    }

    public <T> T parseXml(String data, Class<T> clazz) throws ParseException2 {
        TypeAdapter adapter = getTypeAdapter(clazz);
        if (adapter == null) {
            throw new ParseException2("An error occurs during parsing the type \"" + clazz +
                    "\",  can not find out the TypeAdapter for this type");
        }
        return (T) adapter.read(toXmlTree(data), new ParserNode(clazz));
    }

    //-----------------------------------------------------------------------------------
    //  TypeAdapter methods
    //-----------------------------------------------------------------------------------
    @SuppressWarnings("unchecked")
    public TypeAdapter getTypeAdapter(Type type) throws ParseException2{
        // Scans the factories in order and returns the first non-null adapter. It returns null
        // when none match, and parseJson and parseXml then throw.
        TypeAdapter adapter;
        for (TypeAdapterFactory factory : factories) {
            adapter = factory.create(type);
            if (adapter != null) {
                return adapter;
            }
        }
        return null;
    }

    //-----------------------------------------------------------------------------------
    //  Construct readers from raw json or xml string
    //-----------------------------------------------------------------------------------
    public Reader2 toJsonTree(String json) throws ParseException2{
        return JsonReader.parse(json);
    }

    public Reader2 toXmlTree(String xml) throws ParseException2{
        return XmlReader.parse2(xml);
    }

    /**
     * Supplies the extra factories, filters and creators plus the date settings. The getters
     * return the live lists, so a caller can add factories and filters through them before passing
     * the config to the constructor.
     */
    public static class ParserConfig implements Serializable{

        private List<TypeAdapterFactory> typeAdapterFactories;
        private List<ParseFilter> exclusionStrategies;
        private List<InstanceCreator> instanceCreators;

        /**
         * A SimpleDateFormat pattern with milliseconds and a numeric zone offset;
         * TypeAdapterRegistry receives it together with the time zone below.
         */
        private String dateFormatPattern = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
        private String dateFormatTimeZone = "US/Eastern";

        public ParserConfig(){
            typeAdapterFactories = new ArrayList<TypeAdapterFactory>();
            exclusionStrategies = new ArrayList<ParseFilter>();
            instanceCreators = new ArrayList<InstanceCreator>();
        }

        public List<TypeAdapterFactory> getTypeAdapterFactories(){
            return typeAdapterFactories;
        }
        public List<ParseFilter> getExclusionStrategies(){
            return exclusionStrategies;
        }
        public List<InstanceCreator> getInstanceCreators(){
            return instanceCreators;
        }

        public void addInstanceCreator(InstanceCreator creator){
            instanceCreators.add(creator);
        }

        @Override
        public String toString() {
            // This text appears in the constructor's log line.
            return "ParserConfig{" +
                    "typeAdapterFactories=" + typeAdapterFactories +
                    ", exclusionStrategies=" + exclusionStrategies +
                    ", instanceCreators=" + instanceCreators +
                    ", dateFormatPattern='" + dateFormatPattern + '\'' +
                    ", dateFormatTimeZone='" + dateFormatTimeZone + '\'' +
                    '}';
        }
    }
}

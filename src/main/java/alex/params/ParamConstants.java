package alex.params;

/**
 * Holder of public static final String EVENT_PARAM_* names, collected by reflection at start.
 */
public class ParamConstants {
}

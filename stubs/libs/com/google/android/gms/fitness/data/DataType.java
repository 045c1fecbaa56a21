// Stand-in for play-services-fitness (Google Fit): the step-count data types and their fields.
package com.google.android.gms.fitness.data;

import java.util.Collections;
import java.util.List;

public final class DataType {
    public static final DataType TYPE_STEP_COUNT_DELTA = new DataType("com.google.step_count.delta", Field.FIELD_STEPS);
    public static final DataType TYPE_STEP_COUNT_CUMULATIVE = new DataType("com.google.step_count.cumulative", Field.FIELD_STEPS);
    /** Step deltas aggregate into step deltas. */
    public static final DataType AGGREGATE_STEP_COUNT_DELTA = TYPE_STEP_COUNT_DELTA;

    private final String name;
    private final List<Field> fields;

    private DataType(String name, Field... fields) {
        this.name = name;
        this.fields = Collections.unmodifiableList(java.util.Arrays.asList(fields));
    }

    public List<Field> getFields() {
        return fields;
    }

    public int indexOf(Field field) {
        int index = fields.indexOf(field);
        if (index < 0) {
            throw new IllegalArgumentException(field + " not a field of " + this);
        }
        return index;
    }

    /** The aggregate types an input type can be aggregated into (empty when it can't be). */
    public static List<DataType> getAggregatesForInput(DataType inputType) {
        if (inputType == TYPE_STEP_COUNT_DELTA || inputType == TYPE_STEP_COUNT_CUMULATIVE) {
            return Collections.singletonList(AGGREGATE_STEP_COUNT_DELTA);
        }
        return Collections.emptyList();
    }

    @Override
    public String toString() {
        return "DataType{" + name + fields + "}";
    }
}

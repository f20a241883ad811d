package FenreRo;

import java.util.ArrayList;

/** The parameters of a query, in order. */
class ParameterSet extends ArrayList<QueryParameter> {
}

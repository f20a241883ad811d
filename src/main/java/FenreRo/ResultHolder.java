/*
 * Groups one ResultData with a list of ResultItem entries, both created empty.
 */
package FenreRo;

import java.util.Vector;

class ResultHolder {
  public ResultData values = new ResultData();
  public Vector<ResultItem> items = new Vector<ResultItem>();
}

package FenreRo;

import java.util.Vector;

class ResultHolder {
  public ResultData data = new ResultData();
  public Vector<ResultItem> items = new Vector<ResultItem>();
  public ResultData values = data;
}

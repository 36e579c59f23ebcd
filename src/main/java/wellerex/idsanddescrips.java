package wellerex;

/*
 * An item of a design: its id and its description (obj_maquinas lists them to map tests).
 */
public class idsanddescrips {

    public int id;
    public String des;

    public idsanddescrips(int id, String des) {
        this.id = id;
        this.des = des;
    }
}

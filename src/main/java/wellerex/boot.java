/*
 * Sets up the application after the base class is built: login loads the configuration, customer
 * and database connection, applies the style and adds one menu in which each item opens a module
 * through _launchModule. It also turns an HTML layout string into an XML screen description. Each
 * <table> becomes an "l" element, and each <td> inside it becomes an "f" element carrying a field
 * name and a width read from that cell's attributes. domenu reads env info for the menu title and
 * adds to mmenu, so it runs at the end of login, after the environment is loaded.
 */
package wellerex;

import javafx.application.Application;
import javafx.event.ActionEvent;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;

import main.system_boot;
import main.xmlBuilder;

import stdfields.field;

public class boot extends system_boot {
    
    public boot(Application app) {
        super(app);
        // jsonDebug is read by modules when they begin a request; obj_maquinas passes
        // env.boot.jsonDebug to ox.Begin, so every request from these screens runs with debugging
        // on.
        jsonDebug=true;
    }

    @Override
    protected boolean login() {
        
        // The results of these steps are not checked, and login returns true whatever happens in
        // them.
        env.load_cnf();
        env.loadCustomer();
        env.conectDB();
        
        loadStyle();
        domenu();
        return true;
    }
    
 

    protected void domenu() {

        // The title joins "test" and the local database name with no separator, so a database
        // named lab gives "testlab".
        Menu menu1 = new Menu("test" + env.getInf().db_name_local);

        MenuItem tmp = new MenuItem("Sucursales");
        // Every item gets an empty id; only the action handler tells items apart, and each handler
        // forwards its event to the matching mm method.
        tmp.setId("");
        tmp.setOnAction((event) -> {
            mmSucursales(event);
        });
        menu1.getItems().add(tmp);

        tmp = new MenuItem("Grupos");
        tmp.setId("");
        tmp.setOnAction((event) -> {
            mmGrupos(event);
        });
        menu1.getItems().add(tmp);

        tmp = new MenuItem("Maquinas");
        tmp.setId("");
        tmp.setOnAction((event) -> {
            mmMaquinas(event);
        });
        menu1.getItems().add(tmp);
        
        tmp = new MenuItem("Procedencias");
        tmp.setId("");
        tmp.setOnAction((event) -> {
            mmProcedencias(event);
        });
        menu1.getItems().add(tmp);
        
        tmp = new MenuItem("Programas");
        tmp.setId("");
        tmp.setOnAction((event) -> {
            mmProgramas(event);
        });
        menu1.getItems().add(tmp);
        
        tmp = new MenuItem("Usuarios");
        tmp.setId("");
        tmp.setOnAction((event) -> {
            mmUsuarios(event);
        });
        menu1.getItems().add(tmp);
        
        tmp = new MenuItem("Servicios");
        tmp.setId("");
        tmp.setOnAction((event) -> {
            mmServicios(event);
        });
        menu1.getItems().add(tmp);

         tmp = new MenuItem("Medicos");
        tmp.setId("");
        tmp.setOnAction((event) -> {
            mmMedicos(event);
        });
        menu1.getItems().add(tmp);

        tmp = new MenuItem("Expedientes");
        tmp.setId("");
        tmp.setOnAction((event) -> {
            mmExpedientes(event);
        });
        menu1.getItems().add(tmp);
        
         tmp = new MenuItem("Cambio precios");
        tmp.setId("");
        tmp.setOnAction((event) -> {
            mmCambioPrecios(event);
        });
        menu1.getItems().add(tmp);

         tmp = new MenuItem("Integracion");
        tmp.setId("");
        tmp.setOnAction((event) -> {
            mmIntegracion(event);
        });
        menu1.getItems().add(tmp);

        tmp = new MenuItem("Referir");
        tmp.setId("");
        tmp.setOnAction((event) -> {
            mmReferir(event);
        });
        menu1.getItems().add(tmp);

         tmp = new MenuItem("Muestras");
        tmp.setId("");
        tmp.setOnAction((event) -> {
            mmMuestras(event);
        });
        menu1.getItems().add(tmp);
        
        tmp = new MenuItem("Plantillas 2");
        tmp.setId("");
        tmp.setOnAction((event) -> {
            mmPlantillas2(event);
        });
        menu1.getItems().add(tmp);
        
        // The menu is appended to the inherited menu bar on each call, so calling domenu twice
        // shows two copies.
        mmenu.getMenus().add(menu1);
    }
    
    /**
     * Each mm method passes the package, the module class name, the window title, an empty string,
     * 0 and false; the event itself is not used.
     */
    public void mmSucursales(ActionEvent event) {
        _launchModule("wellerex", "obj_sucursales", "Sucursales", "", 0, false);
    }

      public void mmGrupos(ActionEvent event) {
        _launchModule("wellerex", "obj_grupos", "Grupos", "", 0, false);
    }

      public void mmMaquinas(ActionEvent event) {
        _launchModule("wellerex", "obj_maquinas", "Maquinas", "", 0, false);
    }
      
    public void mmProgramas(ActionEvent event) {
        _launchModule("wellerex", "obj_programas", "Programas", "", 0, false);
    }
    
    public void mmProcedencias(ActionEvent event) {
        _launchModule("wellerex", "obj_procedencias", "Procedencias", "", 0, false);
    }

     public void mmUsuarios(ActionEvent event) {
        _launchModule("wellerex", "obj_usuarios", "Usuarios", "", 0, false);
    }
     
     public void mmServicios(ActionEvent event) {
        _launchModule("wellerex", "obj_servicios", "Servicios", "", 0, false);
    }
     
     public void mmMedicos(ActionEvent event) {
        _launchModule("wellerex", "obj_medicos", "Medicos", "", 0, false);
    }
     
     public void mmExpedientes(ActionEvent event) {
        _launchModule("wellerex", "obj_expedientes", "Expedientes", "", 0, false);
    }

      public void mmIntegracion(ActionEvent event) {
        _launchModule("wellerex", "obj_integracion", "Integracion", "", 0, false);
    }
      
      public void mmReferir(ActionEvent event) {
        _launchModule("wellerex", "obj_referir", "Referir", "", 0, false);
    }

       public void mmCambioPrecios(ActionEvent event) {
        // The window title here is "Cambio de precios", while the menu label is "Cambio precios".
        _launchModule("wellerex", "obj_cprecios", "Cambio de precios", "", 0, false);
    }

        public void mmMuestras(ActionEvent event) {
        _launchModule("wellerex", "obj_muestras", "Muestras", "", 0, false);
    }
      
      public void mmPlantillas2(ActionEvent event) {
      // The module class name "plantis2" does not follow the obj_ prefix used by the other items.
      _launchModule("wellerex", "plantis2", "Plantillas 2", "", 0, false);
    }
    
    /**
     * Reads only a single-quoted width attribute and strips any percent sign, so "width='25%'"
     * yields 25.0. A missing attribute or closing quote prints a message and yields 0.
     */
    protected double findWidthInHtml(String h) {
        double r = 0;

        int p = h.indexOf("width='");
        if (p < 0) {
            System.out.println("No tengo width:" + h);
            return r;
        }
        // The offset 7 is the length of "width='", so p points at the first character of the
        // value.
        p += 7;
        int f = h.indexOf("'", p);
        if (f < 0) {
            System.out.println("No tengo cierre del width");
            return r;
        }
        String ancho = h.substring(p, f);
        ancho = ancho.replace("%", "");
        r = field.todouble(ancho);
        return r;
    }
    
    protected String findFieldInHtml(String h) {
        // Returns an empty name when the cell has no single-quoted id attribute.
        int p = h.indexOf("id='");
        if (p < 0) {
            return "";
        }
        p += 4;

        int f = h.indexOf("'", p);

        // the field name is the middle part of a three-part id
        String itemId = h.substring(p, f);
        // With an id such as "a-codser-b" the result is "codser"; ids with two or four parts give
        // an empty name instead.
        String[] partes = itemId.split("-");
        if (partes.length == 3) {
            return partes[1];
        } else {
            return "";
        }
    }

    @Override
    protected void _changeToFXML(String s, xmlBuilder xb) {

        xb.open("screen");

        // Lowercasing lets the tag and attribute searches ignore case, but field names in the
        // output come out lowercase as well.
        s = s.toLowerCase();

        int p = 0;
        int f = 0;
        p = s.indexOf("<table");
        while (p >= 0) {
            // A table with no closing tag runs to the end of the string.
            f = s.indexOf("</table", p);
            if (f < 0) {
                f = s.length();
            }
            String xlinea = s.substring(p, f);
            int ptd = xlinea.indexOf("<td");
            int ftd = 0;

            xb.open("l");

            while (ptd >= 0) {
                ftd = xlinea.indexOf("</td", ptd);
                if (ftd < 0) {
                    ftd = xlinea.length();
                }
                String item = xlinea.substring(ptd, ftd);
                // A cell without an id or width still produces an "f" element, with an empty name
                // and a width of 0.
                String fn = findFieldInHtml(item);
                double ancho = findWidthInHtml(item);

                xb.open("f");

                xb.d("name", fn);
                xb.d("width", ancho);

                xb.close("f");

                // The next cell search starts at the end of the current cell, so cells are visited
                // in document order and never twice.
                ptd = xlinea.indexOf("<td", ftd);

            }

            xb.close("l");

            // If the last table had no closing tag, f equals the string length here, so this
            // search finds nothing and the loop ends.
            p = s.indexOf("<table", f);
        }

        xb.close("screen");
    }

}

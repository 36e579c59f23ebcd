-- Tables of the lab database iolab (MariaDB) used by the program, with a little seed data.
-- Load as root: mysql -uroot < schema.sql
CREATE DATABASE IF NOT EXISTS iolab;
CREATE USER IF NOT EXISTS 'wellerex'@'localhost' IDENTIFIED BY 'wellerex';
CREATE USER IF NOT EXISTS 'wellerex'@'127.0.0.1' IDENTIFIED BY 'wellerex';
GRANT ALL ON iolab.* TO 'wellerex'@'localhost';
GRANT ALL ON iolab.* TO 'wellerex'@'127.0.0.1';
USE iolab;

-- catalogues
CREATE TABLE IF NOT EXISTS iol_sucursales (id INT AUTO_INCREMENT PRIMARY KEY, numero VARCHAR(10) DEFAULT '', descrip VARCHAR(100) DEFAULT '');
CREATE TABLE IF NOT EXISTS iol_grupos (id INT AUTO_INCREMENT PRIMARY KEY, descrip VARCHAR(100) DEFAULT '');
CREATE TABLE IF NOT EXISTS iol_procedencias (id INT AUTO_INCREMENT PRIMARY KEY, descrip VARCHAR(100) DEFAULT '', nombre VARCHAR(100) DEFAULT '');
CREATE TABLE IF NOT EXISTS iol_programas (id INT AUTO_INCREMENT PRIMARY KEY, descrip VARCHAR(100) DEFAULT '');
CREATE TABLE IF NOT EXISTS iol_usuarios (id INT AUTO_INCREMENT PRIMARY KEY, nombre VARCHAR(100) DEFAULT '');
CREATE TABLE IF NOT EXISTS iol_medicos (id INT AUTO_INCREMENT PRIMARY KEY, nombre VARCHAR(100) DEFAULT '');
CREATE TABLE IF NOT EXISTS iol_expedientes (id INT AUTO_INCREMENT PRIMARY KEY, nombre VARCHAR(100) DEFAULT '');
CREATE TABLE IF NOT EXISTS iol_integracion (id INT AUTO_INCREMENT PRIMARY KEY, descrip VARCHAR(100) DEFAULT '');
CREATE TABLE IF NOT EXISTS iol_referir (id INT AUTO_INCREMENT PRIMARY KEY, descrip VARCHAR(100) DEFAULT '');
CREATE TABLE IF NOT EXISTS iol_cprecios (id INT AUTO_INCREMENT PRIMARY KEY, descrip VARCHAR(100) DEFAULT '');

-- machines
CREATE TABLE IF NOT EXISTS iol_maquinas (id INT AUTO_INCREMENT PRIMARY KEY, descripcion VARCHAR(100) DEFAULT '');
CREATE TABLE IF NOT EXISTS iol_maquinas3 (id INT AUTO_INCREMENT PRIMARY KEY, idp INT DEFAULT 0, codser VARCHAR(20) DEFAULT '', descrip VARCHAR(100) DEFAULT '',
  codmachine VARCHAR(40) DEFAULT '', prueba INT DEFAULT 0, descri VARCHAR(100) DEFAULT '', tipo VARCHAR(20) DEFAULT '');

-- services and their templates
CREATE TABLE IF NOT EXISTS iol_servicios (id INT AUTO_INCREMENT PRIMARY KEY, codser VARCHAR(20) DEFAULT '', descrip VARCHAR(100) DEFAULT '', grupo INT DEFAULT 0,
  orden INT DEFAULT 0, precio DOUBLE DEFAULT 0, lib INT DEFAULT 0, clase VARCHAR(20) DEFAULT '', tipotubo VARCHAR(10) DEFAULT '', idmuestra INT DEFAULT 0, referir INT DEFAULT 0, extraxml MEDIUMTEXT);
CREATE TABLE IF NOT EXISTS iol_servicios3 (id INT AUTO_INCREMENT PRIMARY KEY, codser VARCHAR(20) DEFAULT '', codigo VARCHAR(20) DEFAULT '', descrip VARCHAR(100) DEFAULT '');
CREATE TABLE IF NOT EXISTS iol_cnfs (id INT AUTO_INCREMENT PRIMARY KEY, codser VARCHAR(20) DEFAULT '', tipo VARCHAR(20) DEFAULT '', descrip VARCHAR(100) DEFAULT '',
  genero VARCHAR(2) DEFAULT 'i', desde INT DEFAULT 0, hasta INT DEFAULT 0, usr_desde VARCHAR(20) DEFAULT '', usr_hasta VARCHAR(20) DEFAULT '',
  equipo INT DEFAULT 0, codproce INT DEFAULT 0, idmedico INT DEFAULT 0, lenguaje INT DEFAULT 0, sucursal VARCHAR(10) DEFAULT '', cnf MEDIUMTEXT);
CREATE TABLE IF NOT EXISTS iol_set1 (id INT AUTO_INCREMENT PRIMARY KEY, descrip VARCHAR(100) DEFAULT '');
CREATE TABLE IF NOT EXISTS iol_set2 (id INT AUTO_INCREMENT PRIMARY KEY, idp INT DEFAULT 0, oldidx INT DEFAULT 0, descri VARCHAR(100) DEFAULT '',
  tipo VARCHAR(20) DEFAULT '', umedida VARCHAR(40) DEFAULT '', leyendas TEXT, size INT DEFAULT 0);
CREATE TABLE IF NOT EXISTS iol_ref1 (id INT AUTO_INCREMENT PRIMARY KEY, descrip VARCHAR(100) DEFAULT '');
CREATE TABLE IF NOT EXISTS iol_ref4 (id INT AUTO_INCREMENT PRIMARY KEY, idmaq INT DEFAULT 0, oldidx INT DEFAULT 0, codser VARCHAR(20) DEFAULT '', sexo VARCHAR(4) DEFAULT 'na',
  edad VARCHAR(4) DEFAULT 'na', edadmin INT DEFAULT 0, edadmax INT DEFAULT 0, minnormal DOUBLE DEFAULT 0, maxnormal DOUBLE DEFAULT 0);
CREATE TABLE IF NOT EXISTS iol_antibioticos (id INT AUTO_INCREMENT PRIMARY KEY, descrip VARCHAR(100) DEFAULT '', enuso VARCHAR(4) DEFAULT 'si');

-- orders and sample labels
CREATE TABLE IF NOT EXISTS iol_ordenes (id INT AUTO_INCREMENT PRIMARY KEY, numero VARCHAR(20) DEFAULT '', fecha DATETIME DEFAULT CURRENT_TIMESTAMP,
  sucursal VARCHAR(10) DEFAULT '', paciente VARCHAR(100) DEFAULT '', edad VARCHAR(20) DEFAULT '', genero VARCHAR(2) DEFAULT '',
  codproce INT DEFAULT 0, pnombre VARCHAR(100) DEFAULT '', idmedico INT DEFAULT 0, urgente INT DEFAULT 3);
CREATE TABLE IF NOT EXISTS iol_ordenesdetalle (id INT AUTO_INCREMENT PRIMARY KEY, numero VARCHAR(20) DEFAULT '', codser VARCHAR(20) DEFAULT '',
  descrip VARCHAR(100) DEFAULT '', combo VARCHAR(4) DEFAULT 'no');
CREATE TABLE IF NOT EXISTS iol_ordenesmuestras (id INT AUTO_INCREMENT PRIMARY KEY, orden VARCHAR(20) DEFAULT '', num_muestra VARCHAR(30) DEFAULT '',
  idmuestra INT DEFAULT 0, referir INT DEFAULT 0, codsers VARCHAR(255) DEFAULT '', estado VARCHAR(4) DEFAULT '', sucursal VARCHAR(10) DEFAULT '',
  entrada VARCHAR(10) DEFAULT '', usr INT DEFAULT 0, fecha DATETIME DEFAULT CURRENT_TIMESTAMP);
CREATE TABLE IF NOT EXISTS iol_tiemposdata (id INT AUTO_INCREMENT PRIMARY KEY, num_muestra VARCHAR(30) DEFAULT '', orden VARCHAR(20) DEFAULT '',
  codser VARCHAR(20) DEFAULT '', etapa INT DEFAULT 0, sucursal VARCHAR(10) DEFAULT '', usr INT DEFAULT 0, tt INT DEFAULT 0, fecha DATETIME DEFAULT CURRENT_TIMESTAMP);
CREATE TABLE IF NOT EXISTS iol_muestras (id INT AUTO_INCREMENT PRIMARY KEY, descrip VARCHAR(100) DEFAULT '');
CREATE TABLE IF NOT EXISTS iol_tubos (id INT AUTO_INCREMENT PRIMARY KEY, letra VARCHAR(10) DEFAULT '', descrip VARCHAR(100) DEFAULT '');

-- seed data (fixed ids: loading again changes nothing)
INSERT IGNORE INTO iol_sucursales (id, numero, descrip) VALUES (1, '01', 'Matriz');
INSERT IGNORE INTO iol_grupos (id, descrip) VALUES (1, 'Quimica');
INSERT IGNORE INTO iol_procedencias (id, descrip, nombre) VALUES (1, 'Consulta externa', 'Consulta externa');
INSERT IGNORE INTO iol_usuarios (id, nombre) VALUES (1, 'Administrador');
INSERT IGNORE INTO iol_tubos (id, letra, descrip) VALUES (1, 'R', 'Tubo rojo');
INSERT IGNORE INTO iol_muestras (id, descrip) VALUES (1, 'Suero');
INSERT IGNORE INTO iol_servicios (id, codser, descrip, grupo, orden, tipotubo, idmuestra, extraxml) VALUES (1, 'glu', 'Glucosa', 1, 100, 'R', 1, ''), (2, 'col', 'Colesterol', 1, 200, 'R', 1, '');
INSERT IGNORE INTO iol_cnfs (id, codser, tipo, descrip, cnf) VALUES (1, 'glu', 'servicio', 'basica', ''), (2, 'col', 'servicio', 'basica', '');
INSERT IGNORE INTO iol_maquinas (id, descripcion) VALUES (1, 'Analizador quimica');
INSERT IGNORE INTO iol_maquinas3 (id, idp, codser, descrip, codmachine, prueba) VALUES (1, 1, 'glu', 'Glucosa', 'GLU', 0);
INSERT IGNORE INTO iol_ordenes (id, numero, sucursal, paciente, edad, genero, codproce, pnombre, urgente) VALUES (1, '1001', '01', 'Juan Perez', '40a', 'm', 1, 'Consulta externa', 3);
INSERT IGNORE INTO iol_ordenesdetalle (id, numero, codser, descrip, combo) VALUES (1, '1001', 'glu', 'Glucosa', 'no'), (2, '1001', 'col', 'Colesterol', 'no');

create table if not exists sys_setting (setting_name varchar(64) primary key, setting_value varchar(1024));
create table if not exists sys_base_setting (id int primary key, upload_path varchar(512), sys_outer_url varchar(512), sys_inner_url varchar(512));
create table if not exists sys_msg_setting (id int primary key, file_save_type int, file_size_limit int);
create table if not exists sys_msg_user_limit (user_id varchar(64), limit_type varchar(8), size_limit int, primary key (user_id, limit_type));
create table if not exists sys_base_user (id varchar(64) primary key, name varchar(128), avatar varchar(64));
create table if not exists sys_base_file (id varchar(64) primary key, name varchar(512), content_type varchar(128), size bigint,
  path varchar(1024), create_time timestamp, media_type varchar(16), open int, file_from int, preview_id varchar(64),
  oss_content blob, oss_down_url varchar(1024), backup_status int, backup_path varchar(1024));
create table if not exists sys_file_share (file_id varchar(64), to_user_id varchar(64), to_group_id varchar(64), sharer_id varchar(64), from_group_id varchar(64));
create table if not exists cp_agent (id varchar(64) primary key, corp_id varchar(64), secret varchar(128));
create table if not exists cp_msg (id varchar(64) primary key, cp_agent_id varchar(64));
create table if not exists cp_msg_ext (id varchar(64) primary key, create_time timestamp, ext_field2 varchar(64), ext_field3 varchar(32),
  ext_field4 varchar(8), ext_field11 varchar(4096), ext_field12 varchar(4096), ext_field16 varchar(4096));
